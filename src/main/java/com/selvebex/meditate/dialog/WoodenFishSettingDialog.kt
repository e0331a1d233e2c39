/*
 * Lets the user pick a skin from a grid, switch between two play modes and set a time with a seek
 * bar, then reports the choice to a WoodenFishSettingListener. The secondary constructor stores
 * the caller's skin list, selected id, mode and flags. initView then wires the inflated views,
 * marks the selected skin, derives playing from that skin's is_stop and styles the mode buttons to
 * match. Mode-button clicks flip playing through selectMode. Confirming, by query_tv or lineView,
 * copies the selected skin's leaveTime, calls onSettingChanged with settingType 1 and dismisses;
 * tapping a non-free skin with no time left sends settingType 0 instead. updateRecord lets the
 * caller mark a skin as unlocked afterwards.
 */
package com.selvebex.meditate.dialog

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvebex.meditate.adapter.WoodFishDataAdapter
import com.selvebex.meditate.model.SkinListRecord
import com.selvebex.meditate.ui.activity.WoodenFishActivity
import com.cssq.base.base.BaseActivity
import com.didichuxing.doraemonkit.util.ToastUtils

import unnamed.AdManager
import unnamed.AdManager.RewardCallback
import unnamed.OnItemClickListener
import unnamed.TextViewUtils
import unnamed.VipManager
import unnamed.WoodenFishSettingListener

import www.cslxmmo.superlflashbright.R

class WoodenFishSettingDialog : QQClearDialog, View.OnClickListener {

    private var selectedId = 0 // 皮肤id
    private var activity :AppCompatActivity?=null
    private var hasTimeSetting = false // 是否显示时间
    private var skinList = ArrayList<SkinListRecord>() // 皮肤列表
    private var woodFishAdapter: WoodFishDataAdapter? = null
    /**
     * Compared with 3 and with WoodenFishActivity.CommonTabVPEnum.BEADS.type to choose the content
     * and header texts, and handed to the adapter.
     */
    private var mode = 0
    private var hasClickMode = false
    private var canChangeTime:Boolean = false
    /**
     * True means auto mode is the selected one: initView sets it from the selected skin's is_stop
     * == 1 and selects autoTextView when it is true, and each user click on a mode button toggles
     * it.
     */
    private var playing = false

    private var autoTextView: TextView? = null
    private var handMoveTextView: TextView? = null

    /**
     * Sent to the listener; it is set to the seek bar progress on every change, or to 2 when a
     * locked skin is tapped, so whichever happened last wins.
     */
    private var actionType = 0
    /**
     * Copied from the selected skin just before the confirm callback.
     */
    private var leaveTime = 0

    /**
     * Filled in initView from the content text, so it holds the string chosen by mode.
     */
    private var settingText = ""


    /**
     * 播放模式选择
     *
     * @param isClick true 表示是用户的点击操作
     * @param view
     */
    private fun selectMode(isClick: Boolean, view: TextView?) {
        // Only a user click toggles playing; the call from initView passes false and just restyles
        // the buttons.
        if (isClick) {//说明是用户的点击操作
            val mActivity = getActivity() as BaseActivity<*, *>
            if (VipManager.isVip) {
                // 回调可能被多次触发，只处理第一次
                var rewardHandled = false
                // With VipManager.isVip true, the toggle and restyle wait for the reward video
                // callback; onSuccess and onError apply the same change, so the mode switches
                // either way.
                AdManager.getInstance().showRewardVideo(mActivity, object : RewardCallback {
                    override fun onSuccess() {
                        if (rewardHandled) return
                        rewardHandled = true
                        playing = !playing
                        // 未被选中
                        autoTextView?.isSelected = false
                        handMoveTextView?.isSelected = false
                        autoTextView?.setTextColor(Color.parseColor("#999999"))
                        handMoveTextView?.setTextColor(Color.parseColor("#999999"))
                        handMoveTextView?.let { TextViewUtils.setIcon(it, R.mipmap.ic_play_gray) }
                        autoTextView?.let { TextViewUtils.setIcon(it, R.mipmap.ic_play_gray) }
                        // 选择当前
                        view?.isSelected = true
                        view?.setTextColor(Color.parseColor("#ffffff"))
                        view?.let { TextViewUtils.setIcon(it, R.mipmap.ic_play_white) }
                    }

                    override fun onError(msg: String) {
                        if (rewardHandled) return
                        rewardHandled = true
                        playing = !playing
                        autoTextView?.isSelected = false
                        handMoveTextView?.isSelected = false

                        autoTextView?.setTextColor(Color.parseColor("#999999"))
                        handMoveTextView?.setTextColor(Color.parseColor("#999999"))

                        handMoveTextView?.let { TextViewUtils.setIcon(it, R.mipmap.ic_play_gray) }
                        autoTextView?.let { TextViewUtils.setIcon(it, R.mipmap.ic_play_gray) }

                        view?.isSelected = true
                        view?.setTextColor(Color.parseColor("#ffffff"))
                        view?.let { TextViewUtils.setIcon(it, R.mipmap.ic_play_white) }
                    }
                })
            } else {
                // Without that flag the toggle and restyle happen at once.
                playing = !playing
                autoTextView?.isSelected = false
                handMoveTextView?.isSelected = false

                autoTextView?.setTextColor(Color.parseColor("#999999"))
                handMoveTextView?.setTextColor(Color.parseColor("#999999"))

                handMoveTextView?.let { TextViewUtils.setIcon(it, R.mipmap.ic_play_gray) }
                autoTextView?.let { TextViewUtils.setIcon(it, R.mipmap.ic_play_gray) }

                view?.isSelected = true
                view?.setTextColor(Color.parseColor("#ffffff"))
                view?.let { TextViewUtils.setIcon(it, R.mipmap.ic_play_white) }
            }
        } else {
            // Initial styling only: playing keeps the value initView derived.
            autoTextView?.isSelected = false
            handMoveTextView?.isSelected = false

            autoTextView?.setTextColor(Color.parseColor("#999999"))
            handMoveTextView?.setTextColor(Color.parseColor("#999999"))

            handMoveTextView?.let { TextViewUtils.setIcon(it, R.mipmap.ic_play_gray) }
            autoTextView?.let { TextViewUtils.setIcon(it, R.mipmap.ic_play_gray) }

            view?.isSelected = true
            view?.setTextColor(Color.parseColor("#ffffff"))
            view?.let { TextViewUtils.setIcon(it, R.mipmap.ic_play_white) }
        }
    }

    /**
     * Called with 1 on confirm and with 0 when a locked skin is tapped; it does nothing until
     * setOnItemClickListener supplies a listener.
     */
    private fun updateSetting(settingType: Int) {
        if (itemClickListener != null) {
            itemClickListener!!.onSettingChanged(settingText, playing, selectedId, actionType, settingType, leaveTime)
        }
    }

    /**
     * Leaves every field at its default; with activity null, initView returns right after the base
     * setup.
     */
    constructor()

    /**
     * Marks each adapter item whose id equals stateType as free and checked with the given
     * leaveTime, then notifies the last matching position; for example, an item with id 5 at index
     * 2 and updateRecord(5, 30) sets its leaveTime to 30 and refreshes position 2. Nothing happens
     * when the adapter is missing or its data is empty.
     */
    fun updateRecord(stateType: Int, leaveTime: Int) {
        val dataList = woodFishAdapter?.data
        if (!(woodFishAdapter == null || dataList == null || dataList.isEmpty())) {
            var index = 0
            var refreshIndex = -1
           woodFishAdapter?.data?.forEach {
                if (it.id == stateType) {
                   it.leaveTime = leaveTime
                   it.is_free = 1
                   it.isCheck = true
                    refreshIndex = index
            }
               index++
           }
            woodFishAdapter?.notifyItemChanged(refreshIndex)
        }
    }


    /**
     * The mode buttons act only when they would change the mode: auto while not playing, hand
     * while playing, so tapping the current mode again does nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.auto_tv -> if (!playing) {
                selectMode(true, autoTextView)
            }

            R.id.handMove_tv -> if (playing) {
                selectMode(true, handMoveTextView)
            }

            // The same confirm path as the lineView click set up in initView.
            R.id.query_tv -> {
                woodFishAdapter?.data?.forEach {
                    if (it.id == selectedId) {
                        leaveTime = it.leaveTime
                    }
                }
                updateSetting(1)
                woodFishAdapter?.refresh()
                dismiss()
            }
        }
    }


    /**
     * Only stores the arguments; the views are set up later in initView.
     */
    constructor(
        mActivity: AppCompatActivity,
        pHasTimeSetting: Boolean,
        pHasClickMode: Boolean,
        pSkinList: ArrayList<SkinListRecord>,
        pSelectedId: Int,
        pMode: Int,
        pCanChangeTime: Boolean
    ) : super(R.layout.dialog_fish_setting) {
        activity = mActivity
        hasClickMode = pHasClickMode
        hasTimeSetting = pHasTimeSetting
        skinList = pSkinList
        selectedId = pSelectedId
        mode = pMode
        canChangeTime = pCanChangeTime
    }

    private var itemClickListener: WoodenFishSettingListener? = null
    fun setOnItemClickListener(listener: WoodenFishSettingListener?) {
        itemClickListener = listener
    }

    override fun initView(viewLayout: View) {
        super.initView(viewLayout)
        if(activity == null)return
        setCancelable(true) // 设置点击 外面是否消失 但是 点击返回键 也会消失
        viewLayout.findViewById<View>(R.id.query_tv).setOnClickListener(this)

        handMoveTextView = viewLayout.findViewById(R.id.handMove_tv)
        handMoveTextView?.setOnClickListener(this)
        autoTextView = viewLayout.findViewById<TextView>(R.id.auto_tv)
        autoTextView?.setOnClickListener(this)

        // Hand mode is the default, and selectMode below overrides it when the skin list is not
        // empty.
        handMoveTextView?.isSelected = true
        autoTextView?.isSelected = false

        val contentTextView = viewLayout.findViewById<TextView>(R.id.content_tv)
        // Mode 3 gets its own content text; that text is also what settingText reports.
        contentTextView.text = if (mode == 3) "平安喜乐" else "功德数+1"
        viewLayout.findViewById<View>(R.id.lineView).setOnClickListener{
            woodFishAdapter?.data?.forEach {
                if (it.id == selectedId){
                    leaveTime = it.leaveTime
                }
            }
            updateSetting(1)
            woodFishAdapter?.refresh()
            dismiss()
        }
        settingText = contentTextView.text.toString()

        val settingTimeText = viewLayout.findViewById<TextView>(R.id.setting_time_tv)
        val timeLly = viewLayout.findViewById<LinearLayout>(R.id.timeLly)
        val mSeekBar = viewLayout.findViewById<SeekBar>(R.id.seek_bar_sb)

        timeLly.setVisibility(if (hasTimeSetting) View.VISIBLE else View.GONE)
        val clickTextView = viewLayout.findViewById<View>(R.id.click_tv)
        clickTextView.setVisibility(if (hasClickMode) View.VISIBLE else View.GONE)
        val clickLayout = viewLayout.findViewById<View>(R.id.click_ll)
        clickLayout.setVisibility(if (hasClickMode) View.VISIBLE else View.GONE)
        val clickTextHeadView = viewLayout.findViewById<TextView>(R.id.click_tv)
        clickTextHeadView.text = if (mode == WoodenFishActivity.CommonTabVPEnum.BEADS.type) "把玩模式" else "敲打模式"

        // With an empty list no adapter is created, so confirming sends the stored selectedId with
        // leaveTime unchanged, and the default hand-mode styling stays.
        if (!skinList.isEmpty()) {
            val rvSkin = viewLayout.findViewById<RecyclerView>(R.id.skinRv)
            val layoutManager = GridLayoutManager(activity, 4)
            rvSkin.layoutManager = layoutManager
            // Title rows span all 4 columns and other items take one column, so each title sits on
            // a row of its own.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (skinList[position].isTitle) layoutManager.getSpanCount() else 1
                }
            }
            woodFishAdapter = WoodFishDataAdapter(activity!!,mode)
            // With no id passed in, the first skin becomes the selection. Otherwise isCheck is set
            // on every skin by matching its id, and playing follows the matching skin's is_stop,
            // staying false when no id matches.
            if (selectedId == 0) {
                skinList[0].isCheck = true
                selectedId = skinList[0].id
                playing = skinList[0].is_stop == 1
                woodFishAdapter?.onItemUpdate(0)
            }
            else for ((index,v) in skinList.withIndex()) {
                v.isCheck = selectedId == v.id
                if (v.isCheck) playing = skinList[index].is_stop == 1
                woodFishAdapter?.onItemUpdate(index)
            }
            // Styles the mode buttons to match playing without toggling it.
            if (playing) {
                selectMode(false, autoTextView)
            } else {
                selectMode(false, handMoveTextView)
            }
            woodFishAdapter?.data = skinList
            rvSkin.adapter = woodFishAdapter
            woodFishAdapter?.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(data: SkinListRecord, position: Int) {
                    selectedId = data.id
                    // A skin with is_free 0 and leaveTime 0 or less triggers a callback with
                    // settingType 0 and actionType 2, but the adapter still selects it.
                    if (data.is_free == 0 && data.leaveTime<=0){
                        actionType = 2
                        updateSetting(0)
                    }
                    woodFishAdapter?.selectPosition(position)
                }

            })
        }

        // Shows a toast only when the time is locked; when it can change, this click does nothing
        // else.
        timeLly.setOnClickListener{
            if (!canChangeTime){
                ToastUtils.showShort("香开始燃烧不支持更改时间")
            }
        }

        // The seek bar takes input only when canChangeTime is true.
        mSeekBar.setEnabled(canChangeTime)
        mSeekBar.setClickable(canChangeTime)
        mSeekBar.setFocusable(canChangeTime)

        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Shows the progress as minutes and stores it in actionType; progress 15 shows 15
                // with the minute label and sets actionType to 15.
                settingTimeText.text = progress.toString() + "分钟"
                actionType = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}

/*
 * Runs a daily water-intake tracker that shows a wave animation plus a check-in button, keeping
 * the amount, fill level and last check-in time in MMKV under "num_Water", "percent_num" and
 * "time_today". initView restores those values, and onResume resets them to 400 ml and 0.2 when
 * the last check-in was not today. A click checks in only after a reward-ad callback, which adds
 * 400 ml, saves the state and restarts the countdown. The countdown coroutine ticks every second
 * on MainScope and rewrites the button text from lastTime until the hour has passed.
 */
package com.selvebex.meditate.ui.fragment

import android.os.Bundle
import android.text.Html
import com.selvebex.meditate.databinding.FragmentWaveBinding
import com.cssq.base.base.BaseLazyFragment
import com.cssq.base.base.BaseViewModel
import com.cssq.tools.util.LoadingUtils
import com.cssq.tools.util.MMKVUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AdManager
import unnamed.TimeUtil
import www.cslxmmo.superlflashbright.R

class WaveFragment : BaseLazyFragment<BaseViewModel<*>, FragmentWaveBinding>() {
    companion object {
        /**
         * The type is stored in the arguments under "TYPE_KEY".
         */
        fun newInstance(type: Int) = WaveFragment().apply {
            arguments = Bundle().apply {
                putInt("TYPE_KEY", type)
            }
        }
    }
    //协程
    private val scope = MainScope()
    /**
     * Holds the single running countdown so startCountdown can cancel the previous one before
     * launching another.
     */
    private var countdown: Job? = null
    //水球上次打卡时间
    var lastTime = 0L
    //水球当前进度
    var percent = 0.2
    //水球当前值
    var waterCount = 400
    override fun getLayoutId(): Int = R.layout.fragment_wave
    override fun lazyLoadData() {
    }

    /**
     * Each stored value is compared with its default, and on a match the default is written back
     * so the key exists for later reads.
     */
    override fun initView() {
        //判断内存是否有值
        if (MMKVUtil.get("num_Water",400)==400){
            MMKVUtil.save("num_Water",400)
        }else{
            waterCount = MMKVUtil.get("num_Water",400) as Int
        }
        //判断内存是否有值
        if (MMKVUtil.get("time_today",0)==0){
            // On first use lastTime becomes now, so the one-hour gate blocks check-in for the
            // first hour.
            MMKVUtil.save("time_today", System.currentTimeMillis())
            lastTime = System.currentTimeMillis()
        }else{
            lastTime = MMKVUtil.get("time_today", System.currentTimeMillis()) as Long
        }
        //判断内存是否有值
        if (MMKVUtil.get("percent_num","0.2")=="0.2"){
            MMKVUtil.save("percent_num","0.2")
            percent = 0.2
        }else{
            percent = (MMKVUtil.get("percent_num","0.2") as String).toDouble()
        }
        // Colours only the current amount, giving text such as "800/2000ml".
        mDataBinding.waterText.text = Html.fromHtml("<font color='#2690f8'>${waterCount}</font>/2000ml",0)
        mDataBinding.checkInButton.text = "打卡"
    }

    /**
     * 设置监听器
     */
    override fun initDataObserver() {
        mDataBinding.checkInButton.setOnClickListener {
            // A click does nothing once 2000 ml is reached or before 3600_000 ms (one hour) has
            // passed since lastTime, so a click at 10:59 after a 10:00 check-in is ignored.
            if (waterCount<2000){
                if (System.currentTimeMillis() - lastTime >= 3600_000) {
                    LoadingUtils.showLoadingDialog(requireActivity(), "加载中...")
                    //防止回调重复执行
                    var rewardHandled = false
                    // Both callbacks apply the same check-in, so a failed ad still counts.
                    AdManager.getRewardAdPresenter().showRewardVideoAd(requireActivity(), object :
                        AdManager.AdResultCallback {
                        override fun onSuccess() {
                            LoadingUtils.closeDialog()
                            if (rewardHandled) return
                            rewardHandled = true
                            // The loading dialog closes on every callback, but the shared
                            // rewardHandled flag lets only the first callback apply the check-in.
                            // Each check-in adds 400 ml and 0.175 to the level, so from 400 ml and
                            // 0.2, four check-ins reach 2000 ml and 0.9.
                            percent += 0.175
                            waterCount += 400
                            MMKVUtil.save("num_Water", waterCount)
                            MMKVUtil.save("time_today", System.currentTimeMillis())
                            lastTime = System.currentTimeMillis()
                            mDataBinding.waterText.text = Html.fromHtml("<font color='#2690f8'>${waterCount}</font>/2000ml",0)
                            startCountdown()
                            mDataBinding.waveView.setPercent(percent)
                            mDataBinding.waveView2.setPercent(percent+0.02)
                            MMKVUtil.save("percent_num", "${percent}")
                        }
                        // Mirrors onSuccess and shares its rewardHandled flag, so a failure
                        // arriving after a success adds nothing more.
                        override fun onFail(error: String) {
                            LoadingUtils.closeDialog()
                            if (rewardHandled) return
                            rewardHandled = true
                            percent += 0.175
                            waterCount += 400
                            MMKVUtil.save("num_Water", waterCount)
                            MMKVUtil.save("time_today", System.currentTimeMillis())
                            lastTime = System.currentTimeMillis()
                            mDataBinding.waterText.text = Html.fromHtml("<font color='#2690f8'>${waterCount}</font>/2000ml",0)
                            startCountdown()
                            mDataBinding.waveView.setPercent(percent)
                            mDataBinding.waveView2.setPercent(percent+0.02)
                            MMKVUtil.save("percent_num", "${percent}")
                        }
                    })
                }
            }
        }
    }
    override fun onPause() {
        super.onPause()
        // Both waves stop animating while the fragment is paused and resume in onResume.
        mDataBinding.waveView.pause()
        mDataBinding.waveView2.pause()
    }

    /**
     * Reloads lastTime and starts a new day when TimeUtil.isFromToday says it is not from today,
     * so returning the next morning shows 400 ml and 0.2 again.
     */
    override fun onResume() {
        super.onResume()
        //判断内存是否有值
        if (MMKVUtil.get("time_today",0)==0){
            MMKVUtil.save("time_today", System.currentTimeMillis())
            lastTime = System.currentTimeMillis()
        }else{
            lastTime = MMKVUtil.get("time_today", System.currentTimeMillis()) as Long
            //判断是否为超过一天
            if (!TimeUtil.isFromToday(lastTime)){
                MMKVUtil.save("num_Water", 400)
                MMKVUtil.save("time_today", System.currentTimeMillis())
                MMKVUtil.save("percent_num", "0.2")
                lastTime = System.currentTimeMillis()
                waterCount = 400
                percent = 0.2
                mDataBinding.waterText.text = Html.fromHtml("<font color='#2690f8'>${waterCount}</font>/2000ml",0)
                mDataBinding.waveView.setPercent(percent)
                // The second wave is always drawn 0.02 above the first.
                mDataBinding.waveView2.setPercent(percent+0.02)
            }
        }
        //判断内存是否有值
        if (MMKVUtil.get("percent_num","0.2")!="0.2"){
            // A stored level of "0.2" skips this update, and otherwise both waves take the saved
            // fraction as a Float.
            mDataBinding.waveView.updatePercent((MMKVUtil.get("percent_num","0.2") as String).toFloat())
            mDataBinding.waveView2.updatePercent((MMKVUtil.get("percent_num","0.2") as String).toFloat()+0.02f)
        }
        // Restarting here replaces any countdown from before the pause, so the button text follows
        // the reloaded lastTime.
        startCountdown()
        mDataBinding.waveView.resume()
        mDataBinding.waveView2.resume()
    }

    override fun onStart() {
        super.onStart()
        mDataBinding.waveView.start()
        mDataBinding.waveView2.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the scope also stops the countdown job, so it cannot touch the binding after
        // the view is gone.
        scope.cancel()
    }

    //格式化倒计时文本(分:秒)
    fun formatCountdown(countdownMillis: Long): String {
        // Whole seconds are split into minutes and seconds, so 1_805_000 ms gives 1805 s and
        // "30:05".
        val seconds = countdownMillis / 1000
        return String.format(
            "距离下一次打卡%02d:%02d",
            seconds / 60,
            seconds % 60
        )
    }

    /**
     * Every second it checks the hour gate and shows either the remaining time or the check-in
     * label.
     */
    fun startCountdown() {
        countdown?.cancel()
        countdown = scope.launch {
            while (this.isActive) {
                delay(1000)
                if (System.currentTimeMillis() - lastTime < 3600_000) {
                    // Remaining time is measured to lastTime plus one hour, so a check-in at
                    // 10:00:00 read at 10:20:00 leaves 2_400_000 ms, shown as "40:00".
                    val countdownMillis = lastTime + 3600_000 - System.currentTimeMillis()
                    val countdownText = formatCountdown(countdownMillis)
                    withContext(Dispatchers.Main) {
                        mDataBinding.checkInButton.text = countdownText
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        mDataBinding.checkInButton.text = "打卡"
                    }
                }
            }
        }
    }
}

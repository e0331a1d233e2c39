/*
 * Tests WoodenFishSettingDialog shown over the main activity with six skin records in two titled
 * groups. Every change the dialog reports through WoodenFishSettingListener is captured in sent as
 * text, playing, selected id, action type, setting type and leave time. The tests cover the
 * confirm button and unlocking a locked skin. They also cover switching between auto and manual
 * mode, with a reward ad for a VIP, and how the time row and click mode follow the constructor's
 * flags.
 */
package com.selvebex.meditate

import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvebex.meditate.dialog.WoodenFishSettingDialog
import com.selvebex.meditate.model.SkinListRecord
import com.selvebex.meditate.ui.activity.WoodenFishActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AdManager
import unnamed.VipManager
import unnamed.WoodenFishSettingListener
import www.cslxmmo.superlflashbright.R

@RunWith(RobolectricTestRunner::class)
class WoodenFishDialogTest {
    private val sent = ArrayList<List<Any>>()
    /**
     * Records 100 and 200 are group titles. The dialog sets isCheck on these very records, and
     * JUnit builds a new test object per test, so each test starts from fresh records.
     */
    private val skins = arrayListOf(
        SkinListRecord(100, "经典", isTitle = true),
        SkinListRecord(1, "木鱼"),
        SkinListRecord(2, "金木鱼", leaveTime = 5, is_free = 0, is_stop = 1),
        SkinListRecord(3, "玉木鱼", is_free = 0),
        SkinListRecord(200, "限定", isTitle = true),
        SkinListRecord(4, "铜木鱼")
    )
    private lateinit var dialog: WoodenFishSettingDialog

    /**
     * VipManager.isVip is static, so it is reset after each test to keep the VIP case from leaking
     * into others.
     */
    @After
    fun notVip() {
        VipManager.isVip = false
    }

    /**
     * Each call launches a new activity and replaces dialog, and the listener appends every
     * reported change to sent.
     */
    private fun show(selectedId: Int = 2, mode: Int = 1, hasTime: Boolean = true, hasClick: Boolean = true, canChange: Boolean = true): View {
        val activity = launch()
        dialog = WoodenFishSettingDialog(activity, hasTime, hasClick, skins, selectedId, mode, canChange)
        dialog.setOnItemClickListener(object : WoodenFishSettingListener {
            override fun onSettingChanged(text: String, playing: Boolean, selectedId: Int, actionType: Int, settingType: Int, leaveTime: Int) {
                sent += listOf(text, playing, selectedId, actionType, settingType, leaveTime)
            }
        })
        dialog.show(activity.supportFragmentManager, "fish")
        // show() commits a fragment transaction that runs on the looper, so idling is needed
        // before requireView() has a view.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.requireView()
    }

    private fun View.item(position: Int): TextView {
        val list = findViewById<RecyclerView>(R.id.skinRv)
        // Measuring and laying out by hand at 1080×2000 creates the view holders. For a position
        // that is not laid out, findViewHolderForAdapterPosition gives null, and the !! turns that
        // into a failure.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView as TextView
    }

    @Test
    fun confirmSendsTheTextModeSkinTimeAndLeaveTimeThenCloses() {
        val view = show(mode = 3)
        val grid = view.findViewById<RecyclerView>(R.id.skinRv).layoutManager as GridLayoutManager
        // Title rows get span size 4 and skin rows 1.
        assertEquals(listOf(4, 1, 1, 1, 4, 1), skins.indices.map { grid.spanSizeLookup.getSpanSize(it) })
        assertTrue(view.item(2).isSelected)
        // Record 3, not free, shows its name with "未解锁" on a second line.
        assertEquals("玉木鱼\n未解锁", view.item(3).text.toString())
        // Setting progress calls the seek bar's listener, so the label follows as "15分钟".
        view.findViewById<SeekBar>(R.id.seek_bar_sb).progress = 15
        assertEquals("15分钟", view.findViewById<TextView>(R.id.setting_time_tv).text.toString())
        view.findViewById<View>(R.id.query_tv).performClick()
        // Confirm reports once: "平安喜乐", playing true, id 2, action type 15 from the seek bar,
        // setting type 1 and leave time 5, skin 2's leaveTime; the null dialog after idling shows
        // it was dismissed.
        assertEquals(listOf(listOf("平安喜乐", true, 2, 15, 1, 5)), sent)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(dialog.dialog)
    }

    @Test
    fun aLockedSkinAsksToUnlockAndTheDialogStays() {
        // With selectedId 0 the first record starts checked.
        val view = show(selectedId = 0)
        assertTrue(skins[0].isCheck)
        // Tapping locked skin 3 reports at once: playing false, id 3, action type 2, setting type
        // 0 and leave time 0. The dialog stays open and that record becomes checked.
        view.item(3).performClick()
        assertEquals(listOf(listOf("功德数+1", false, 3, 2, 0, 0)), sent)
        assertTrue(dialog.dialog!!.isShowing)
        assertTrue(skins[3].isCheck)
        // updateRecord(3, 10) relabels skin 3 "免费", and tapping lineView then reports setting type
        // 1 with leave time 10.
        dialog.updateRecord(3, 10)
        assertEquals("玉木鱼\n免费", view.item(3).text.toString())
        view.findViewById<View>(R.id.lineView).performClick()
        assertEquals(listOf("功德数+1", false, 3, 2, 1, 10), sent.last())
    }

    @Test
    fun tappingTheOtherModeSwitchesAtOnceOrAfterTheVipsRewardAd() {
        // Default mode 1 starts on auto. Without VIP the switch to manual is immediate and shows
        // no reward ad; as a VIP the switch back shows one reward ad.
        val view = show()
        val auto = view.findViewById<TextView>(R.id.auto_tv)
        val manual = view.findViewById<TextView>(R.id.handMove_tv)
        assertTrue(auto.isSelected)
        manual.performClick()
        assertTrue(manual.isSelected)
        assertFalse(auto.isSelected)
        assertFalse("reward" in AdManager.shown)

        VipManager.isVip = true
        auto.performClick()
        assertTrue(auto.isSelected)
        assertEquals(1, AdManager.shown.count { it == "reward" })
        view.findViewById<View>(R.id.query_tv).performClick()
        // sent.single() shows the mode taps reported nothing, and the confirm's playing flag is
        // true.
        assertEquals(true, sent.single()[1])
    }

    @Test
    fun theTimeRowAndTheClickModeFollowTheSettings() {
        // BEADS mode with canChange false disables the seek bar and answers a tap on the time row
        // with a toast. With hasClick false, the click row is hidden and the label reads "把玩模式".
        val fixed = show(hasClick = false, canChange = false, mode = WoodenFishActivity.CommonTabVPEnum.BEADS.type)
        assertFalse(fixed.findViewById<SeekBar>(R.id.seek_bar_sb).isEnabled)
        fixed.findViewById<View>(R.id.timeLly).performClick()
        assertEquals("香开始燃烧不支持更改时间", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, fixed.findViewById<View>(R.id.click_ll).visibility)
        assertEquals("把玩模式", fixed.findViewById<TextView>(R.id.click_tv).text.toString())

        // hasTime false hides the time row; at the default mode 1 the click label reads "敲打模式".
        val plain = show(hasTime = false)
        assertEquals(View.GONE, plain.findViewById<View>(R.id.timeLly).visibility)
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.click_tv).visibility)
        assertEquals("敲打模式", plain.findViewById<TextView>(R.id.click_tv).text.toString())
    }
}

/*
 * Drives the main screen under Robolectric. It checks the three bottom tabs and that the
 * navigation bar and the view pager stay in step in both directions. It also checks that two
 * EventBus events move between pages, that saved state records the page, and that back must be
 * pressed twice within two seconds to leave.
 */
package com.selvebex.meditate

import android.os.Bundle
import android.os.Looper
import com.selvebex.meditate.event.DesktopClassEvent
import com.selvebex.meditate.event.FreewallpaperClassifyEvent
import com.selvebex.meditate.ui.main.MainActivity1
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import www.cslxmmo.superlflashbright.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivity1Test {
    @Test
    fun theTorchTabShowsFirstAndTheNavigationMovesBetweenPages() {
        val controller = Robolectric.buildActivity(MainActivity1::class.java).setup()
        val activity = controller.get()
        val nav = activity.binding.bottomNavigation
        val pager = activity.binding.viewPager
        // The titles are read from the menu in order, so adding, removing or reordering a menu
        // item changes this list.
        assertEquals(listOf("手电筒", "喝水", "我的"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        assertEquals(R.id.test_1, nav.selectedItemId)
        assertTrue("30秒" in screen(activity))

        // Selecting test_2 must move the pager to page 1, and moving the pager to page 2 must
        // select test_3 in return.
        nav.selectedItemId = R.id.test_2
        assertEquals(1, pager.currentItem)
        assertTrue("400/2000ml" in screen(activity))
        pager.currentItem = 2
        assertEquals(R.id.test_3, nav.selectedItemId)
        assertTrue("意见反馈" in screen(activity))

        // The selection is asserted with no idling, so the DesktopClassEvent post must take effect
        // at once; the FreewallpaperClassifyEvent result is checked only after the looper has run.
        EventBus.getDefault().post(DesktopClassEvent(0))
        assertEquals(R.id.test_1, nav.selectedItemId)
        EventBus.getDefault().post(FreewallpaperClassifyEvent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        // The current page is saved under "bottom_position", here 1 after the event.
        val state = Bundle()
        controller.saveInstanceState(state)
        assertEquals(1, state.getInt("bottom_position"))
    }

    @Test
    fun backPressedTwiceWithinTwoSecondsLeaves() {
        val activity = launch()
        // Timeline: the first press shows the toast. Three seconds later is more than two, so the
        // next press counts as a first press again. The immediate third press comes 0 s after it
        // and finishes the activity.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        activity.onBackPressed()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

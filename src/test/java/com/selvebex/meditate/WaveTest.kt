/*
 * Tests the water page, the second tab's WaveFragment. Each check-in adds 400 ml toward 2000 ml,
 * moves two wave views and stores the total under "num_Water", after which a countdown runs toward
 * the next check-in. A check-in is refused at 2000 ml or within an hour of lastTime, which the
 * tests set directly in milliseconds. When the reward ad fails, the water is still added. A
 * "time_today" stored 25 hours back resets the count to 400 on resume.
 */
package com.selvebex.meditate

import android.os.Looper
import com.cssq.tools.util.MMKVUtil
import com.selvebex.meditate.databinding.FragmentWaveBinding
import com.selvebex.meditate.ui.fragment.WaveFragment
import com.selvebex.meditate.ui.main.MainActivity1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AdManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WaveTest {
    private fun waterPage(activity: MainActivity1): WaveFragment {
        activity.binding.viewPager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<WaveFragment>().single()
    }

    /**
     * The extension reads binding as FragmentWaveBinding so each step can reach the page's views.
     */
    private val WaveFragment.views get() = binding as FragmentWaveBinding

    @Test
    fun checkInAddsWaterAndCountsDownToTheNextOne() {
        val controller = Robolectric.buildActivity(MainActivity1::class.java).setup()
        val fragment = waterPage(controller.get())
        assertEquals("400/2000ml", fragment.views.waterText.text.toString())
        assertEquals("打卡", fragment.views.checkInButton.text.toString())
        // 3,700,000 ms is 100 s past an hour (3,600,000 ms), so the check-in is allowed.
        fragment.lastTime = System.currentTimeMillis() - 3_700_000
        fragment.views.checkInButton.performClick()
        assertEquals("800/2000ml", fragment.views.waterText.text.toString())
        // At 800 ml the two waves stand at 0.375 and 0.395.
        assertEquals(0.375f, fragment.views.waveView.percent, 1e-6f)
        assertEquals(0.395f, fragment.views.waveView2.percent, 1e-6f)
        assertEquals(800, MMKVUtil.get("num_Water", 400))
        // The first idle runs what the click posted; one more second of looper time shows the
        // countdown at 59:5x, just under an hour.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(fragment.views.checkInButton.text.startsWith("距离下一次打卡59:5"))

        // recreate() destroys the old activity and builds a new one, whose fragment reloads 800 ml
        // and the wave from storage.
        val restarted = waterPage(controller.recreate().get())
        assertEquals("800/2000ml", restarted.views.waterText.text.toString())
        assertEquals(0.375f, restarted.views.waveView.percent, 1e-6f)
        // The old fragment's button is overwritten, and 2 s later it is unchanged, so the old
        // countdown stopped with its activity.
        fragment.views.checkInButton.text = "gone"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("gone", fragment.views.checkInButton.text.toString())
    }

    @Test
    fun checkInIsRefusedWhenFullOrWithinTheHour() {
        val fresh = waterPage(launch())
        // On a fresh page the click is refused within the hour: no reward ad, and the count stays
        // at 400.
        fresh.views.checkInButton.performClick()
        assertFalse("reward" in AdManager.shown)
        assertEquals("400/2000ml", fresh.views.waterText.text.toString())

        // At 2000 ml the check-in is refused even though lastTime 0 lies far outside the hour.
        MMKVUtil.save("num_Water", 2000)
        val full = waterPage(launch())
        full.lastTime = 0
        full.views.checkInButton.performClick()
        assertFalse("reward" in AdManager.shown)
    }

    @Test
    fun aSavedTimeFromYesterdayStartsTheDayOver() {
        // The page loads its state from storage, so the wave starts from "percent_num" 0.55.
        MMKVUtil.save("num_Water", 1200)
        MMKVUtil.save("percent_num", "0.55")
        MMKVUtil.save("time_today", System.currentTimeMillis())
        val controller = Robolectric.buildActivity(MainActivity1::class.java).setup()
        val fragment = waterPage(controller.get())
        assertEquals(0.55f, fragment.views.waveView.percent, 1e-6f)
        // Pausing and resuming rereads "time_today"; 25 hours back makes the page start over at
        // 400 ml, stored as 400, with the wave at 0.2.
        MMKVUtil.save("time_today", System.currentTimeMillis() - 25 * 3_600_000L)
        controller.pause().resume()
        assertEquals("400/2000ml", fragment.views.waterText.text.toString())
        assertEquals(400, MMKVUtil.get("num_Water", 0))
        assertEquals(0.2f, fragment.views.waveView.percent, 1e-6f)
        fragment.lastTime = 0
        // Even with the ad failing with "no ad", the check-in adds 400 ml, giving 800 and 0.375 as
        // in the first test.
        AdManager.failWith = "no ad"
        fragment.views.checkInButton.performClick()
        assertEquals("800/2000ml", fragment.views.waterText.text.toString())
        assertEquals(0.375f, fragment.views.waveView.percent, 1e-6f)
    }
}

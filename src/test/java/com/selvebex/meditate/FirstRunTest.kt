/*
 * Robolectric tests of the first launches, run against BlacklistServer. They cover the offer and
 * agreement dialogs and the full-screen, reward and page ads these lead to. They also cover the
 * blacklist check after agreement, and how member status and a stored black status change later
 * launches. Ads are counted through AdManager.shown, and server results arrive asynchronously,
 * hence waitFor.
 */
package com.selvebex.meditate

import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.fragment.app.DialogFragment
import com.selvebex.meditate.bean.RefreshAdInfoEvent
import com.selvebex.meditate.dialog.AgreementDialog
import com.selvebex.meditate.dialog.MemberBenefitsDialog
import com.selvebex.meditate.databinding.FragmentUserBinding
import com.selvebex.meditate.ui.fragment.UserFragment
import com.selvebex.meditate.ui.main.MainActivity1
import com.umeng.commonsdk.UMConfigure
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BlacklistServer
import unnamed.AdManager
import unnamed.AppConfig
import unnamed.SpUtil
import www.cslxmmo.superlflashbright.R

@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() = startServer()

    /**
     * Writes ANDROID_ID, which AppConfig.getDeviceId returns, so each test's uploads can be told
     * apart by device.
     */
    private fun device(id: String) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    /**
     * Idles the main looper first so a dialog posted by the last step is attached, then demands
     * exactly one dialog of type T.
     */
    private inline fun <reified T : DialogFragment> MainActivity1.dialog(): T {
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    private fun DialogFragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()

    private fun fullAds() = AdManager.shown.count { it == "full" }

    @Test
    fun aNewUserAcceptsTheOfferAgreesAndTheServerChecksTheDevice() {
        device("device-new")
        val activity = launch()
        // The launch alone shows one full-screen ad before anything is answered.
        assertEquals(listOf("full"), AdManager.shown - "feed")
        assertTrue("立即领取" in screen(activity))
        activity.dialog<MemberBenefitsDialog>().tap(R.id.accept_btn)
        // Accepting the offer plays a reward ad followed by another full ad.
        assertEquals(listOf("full", "reward", "full"), AdManager.shown - "feed")
        // Accepting the offer doesn't accept the agreement; the agreement dialog follows.
        assertFalse(SpUtil.get("is_accept_agreement", false) as Boolean)
        assertTrue("同意并继续" in screen(activity))

        activity.dialog<AgreementDialog>().tap(R.id.agree_btn)
        // Agreeing flags the ad source, sets the Umeng key, stores the device id under
        // is_oaid_data and uploads a log with value 1. The check then sets a 300-second interval
        // and black status 0, so ads stay on.
        assertTrue(AdManager.source!!.isAcceptAgreement)
        assertEquals(AppConfig.getUmengKey(), UMConfigure.appKey)
        assertEquals("device-new", SpUtil.get("is_oaid_data", ""))
        waitFor { BlacklistServer.uploads.any { it["deviceId"] == "device-new" && it["value"] == "1" } }
        waitFor { AppConfig.checkInterval == 300 }
        assertEquals(0, SpUtil.get("is_black_people", -1))
        assertTrue(AppConfig.isAdOpen())
    }

    @Test
    fun withBothDocumentsOpenedTheDeviceIsBlacklistedAndTheNextLaunchHasAdsOff() {
        device("device-black")
        val activity = launch()
        // Page 2 is the user page, index 2 of ClassifyUtils' list.
        activity.binding.viewPager.currentItem = 2
        screen(activity)
        val mine = activity.supportFragmentManager.fragments.filterIsInstance<UserFragment>().single().binding as FragmentUserBinding
        // Clicking both ystk and fwxy before agreeing leads to this device being added to the
        // blacklist once the agreement is accepted.
        mine.ystk.performClick()
        mine.fwxy.performClick()
        activity.dialog<MemberBenefitsDialog>().tap(R.id.decline_btn)
        // After the offer is declined, three full ads have been shown by this point.
        assertEquals(3, fullAds())
        activity.dialog<AgreementDialog>().tap(R.id.agree_btn)
        // The stored status becomes 1, not only the in-memory one, and isAdOpen turns false.
        waitFor { SpUtil.get("is_black_people", 0) == 1 }
        assertTrue("device-black" in BlacklistServer.blacklist)
        assertFalse(AppConfig.isAdOpen())

        // init acts as a new process start and reloads black status 1 from SpUtil.
        AppConfig.init()
        val next = launch()
        screen(next)
        // The next launch still uploads a second log for this device, but shows no new full ad and
        // no dialog.
        waitFor { BlacklistServer.uploads.count { it["deviceId"] == "device-black" } == 2 }
        assertEquals(3, fullAds())
        assertTrue(next.supportFragmentManager.fragments.none { it is DialogFragment })
        assertFalse(AppConfig.isAdOpen())
    }

    @Test
    fun aMemberGetsAnAdInsteadOfTheOfferAndOneResumeAd() {
        device("device-member")
        // These are stored before the activity is built, so the first launch already sees a member
        // who has agreed.
        SpUtil.put(AppConfig.getMemberKey(), true)
        SpUtil.put("is_accept_agreement", true)
        val controller = Robolectric.buildActivity(MainActivity1::class.java).setup()
        // A member gets two full ads at launch and no offer dialog.
        assertEquals(2, fullAds())
        waitFor { BlacklistServer.uploads.any { it["deviceId"] == "device-member" } }
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is DialogFragment })
        // The resume-ad flag is off after start, so pausing and resuming adds no full ad.
        assertFalse(AppConfig.isShowResumeAd())
        controller.pause().resume()
        assertEquals(2, fullAds())
    }

    @Test
    fun refreshAdInfoEventLoadsThePageAdAgainOnceAccepted() {
        launch()
        EventBus.getDefault().post(RefreshAdInfoEvent())
        // Before the agreement is stored, the event loads nothing; after that, it shows a cp ad.
        assertFalse("cp" in AdManager.shown)
        SpUtil.put("is_accept_agreement", true)
        EventBus.getDefault().post(RefreshAdInfoEvent())
        assertTrue("cp" in AdManager.shown)
    }
}

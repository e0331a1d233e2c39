/*
 * Tests the third tab of the main screen, the UserFragment. It covers the tab's id, version line
 * and ad, the feedback form it opens, the two document pages it opens in WebViewActivity with the
 * flags they store, and the save-image button with its confirm dialog and storage permission.
 * mine() launches a fresh activity, pages to index 2 and keeps the activity in a field. Later
 * steps read started activities and permission requests from that field, so mine() must run first
 * in each test.
 */
package com.selvebex.meditate

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.cssq.base.view.activity.WebViewActivity
import com.selvebex.meditate.databinding.FragmentUserBinding
import com.selvebex.meditate.ui.activity.FeedBackActivity
import com.selvebex.meditate.ui.fragment.UserFragment
import com.selvebex.meditate.ui.main.MainActivity1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.SpUtil
import unnamed.StatusBarUtil
import unnamed.UserInfo
import unnamed.WebUrls
import www.cslxmmo.superlflashbright.R

@RunWith(RobolectricTestRunner::class)
class UserTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Both storage permissions are granted together, and the denial test answers both with
     * PERMISSION_DENIED.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    private lateinit var activity: MainActivity1

    private fun mine(): FragmentUserBinding {
        activity = launch()
        // Setting the pager item and idling makes the pager create UserFragment, which single()
        // then finds.
        activity.binding.viewPager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<UserFragment>().single().binding as FragmentUserBinding
    }

    /**
     * listFiles gives null when the Pictures directory is missing, which orEmpty turns into zero
     * files.
     */
    private fun pictures() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles().orEmpty()

    /**
     * Clicks a button of the latest AlertDialog, then idles so work posted by the click runs
     * before the assertions.
     */
    private fun answerSave(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theTabShowsTheGuestTheChannelAndVersionAndAnAd() {
        val mine = mine()
        assertEquals(UserInfo.userId().toString(), mine.tvId.text.toString())
        assertEquals("渠道号： 0-1.0.0", mine.tvVersion.text.toString())
        // The tab's top view is sized to the status bar's height.
        assertEquals(StatusBarUtil.statusBarHeight(), mine.root.findViewById<View>(R.id.mine_top).layoutParams.height)
        assertEquals(1, mine.flAd.childCount)
    }

    @Test
    fun feedbackRefusesAnEmptyTextAndClosesOnceSent() {
        // view1 starts FeedBackActivity; its intent is taken from the main activity's started
        // activities, so the form runs as an activity of its own.
        mine().view1.performClick()
        val form = Robolectric.buildActivity(FeedBackActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // An empty text gives "请输入反馈内容" and keeps the form open; once text is entered, sending
        // finishes the form.
        form.findViewById<View>(R.id.send_btn).performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
        form.findViewById<EditText>(R.id.feedback_et).setText("亮度可以再高一点")
        form.findViewById<View>(R.id.send_btn).performClick()
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertTrue(form.isFinishing)
    }

    @Test
    fun eachDocumentOpensItsShippedPageAndIsMarkedOpened() {
        val mine = mine()
        // Each entry pairs a view to click with the preference key that must become true and the
        // URL the WebView must load.
        for ((view, key, url) in listOf(
            Triple(mine.ystk, "is_privacy_url", WebUrls.privacyUrl()),
            Triple(mine.fwxy, "is_serve_url", WebUrls.agreementUrl())
        )) {
            view.performClick()
            val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            // The WebView is the first child of WebViewActivity's content view.
            val web = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            assertEquals(url, shadowOf(web).lastLoadedUrl)
            // The URL must point into android_asset, and the part after that prefix must exist in
            // the app's assets, since open throws otherwise.
            app.assets.open(url.substringAfter("android_asset/")).close()
            // With default false, a true here shows the click stored the flag under the key.
            assertTrue(SpUtil.get(key, false) as Boolean)
        }
    }

    @Test
    fun savingWithTheStoragePermissionsWritesTheImage() {
        // With both permissions already granted, confirming the dialog writes exactly one file and
        // shows the toast.
        shadowOf(app).grantPermissions(*storage)
        mine().btnSave.performClick()
        answerSave(DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, pictures().size)
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun savingIsCancelledOrDeniedWithoutAFile() {
        val mine = mine()
        mine.btnSave.performClick()
        // The negative button cancels without requesting any permission.
        answerSave(DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(activity).lastRequestedPermission)
        mine.btnSave.performClick()
        answerSave(DialogInterface.BUTTON_POSITIVE)
        val request = shadowOf(activity).lastRequestedPermission
        // One denial answers each of the two requested permissions: the toast asks for storage and
        // no file is written.
        val denied = IntArray(2) { PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        assertEquals("请授予存储权限", ShadowToast.getTextOfLatestToast())
        assertEquals(0, pictures().size)
    }
}

/*
 * Tests the torch on the main fragment and on MainFragment1 against Robolectric's shadow
 * CameraManager, which reports the torch state of camera "0". The tests cover switching on and off
 * with the button's image or text, and the 30-second timer switching the torch off on time. They
 * also cover a camera that throws CAMERA_IN_USE, and the camera permission request with its move
 * to the app settings screen after a second denial.
 */
package com.selvebex.meditate

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.selvebex.meditate.databinding.FragmentMainBinding
import com.selvebex.meditate.ui.fragment.MainFragment
import com.selvebex.meditate.ui.fragment.MainFragment1
import com.selvebex.meditate.ui.main.MainActivity1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.ShadowToast
import www.cslxmmo.superlflashbright.R
import java.time.Duration

/** A camera that another app holds. */
@Implements(CameraManager::class)
class BusyCameraManager : ShadowCameraManager() {
    @Implementation
    override fun setTorchMode(cameraId: String, enabled: Boolean) = throw CameraAccessException(CameraAccessException.CAMERA_IN_USE)
}

@RunWith(RobolectricTestRunner::class)
class TorchTest {
    private val app = RuntimeEnvironment.getApplication()
    private val camera = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    @Before
    fun addCamera() {
        // The shadow manager starts with no cameras, so each test first registers camera "0" for
        // the app to drive.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    }

    private fun torchOn() = shadowOf(camera).getTorchMode("0")

    /**
     * single() fails if the activity holds no MainFragment or more than one.
     */
    private fun mainFragment(activity: MainActivity1) =
        activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single().binding

    /** The torch button of MainFragment1, shown alone in an activity. */
    private fun textTorchButton(): Button {
        // A bare AppCompatActivity hosts MainFragment1 apart from the main screen's pager, and
        // commitNow adds it synchronously so its binding exists on return.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = MainFragment1()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return (fragment.binding as FragmentMainBinding).btnTorch
    }

    @Test
    fun torchSwitchesOnAndOffWithItsImage() {
        // Granting camera permission up front makes the click go straight to the torch instead of
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val binding = mainFragment(launch())
        binding.btnTorch.performClick()
        assertTrue(torchOn())
        // createdFromResId names the mipmap the background was loaded from, so the image is
        // checked by resource, not by pixels.
        assertEquals(R.mipmap.sdt_on, shadowOf(binding.btnTorch.background).createdFromResId)
        binding.btnTorch.performClick()
        assertFalse(torchOn())
        assertEquals(R.mipmap.sdt_off, shadowOf(binding.btnTorch.background).createdFromResId)
        // The main fragment also puts exactly one view into its ad container.
        assertEquals(1, binding.adContainer.childCount)
    }

    @Test
    fun sleepTimerTurnsTheTorchOffWhenTimeIsUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val binding = mainFragment(launch())
        // The 30-second timer switches the torch on at once and shows "设置成功".
        binding.btnTimer30s.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(torchOn())
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        // Real sleeps are used because the switch-off is awaited in wall time rather than by
        // advancing the looper's clock; at 29 s the torch is still on.
        Thread.sleep(29_000)
        assertTrue(torchOn())
        // This spins until something is queued on the main looper. The torch stays on until that
        // work runs, which waitFor then does while polling for the torch off and the toast "关闭成功".
        while (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(20)
        assertTrue(torchOn())
        waitFor { !torchOn() && ShadowToast.getTextOfLatestToast() == "关闭成功" }
    }

    @Test
    @Config(shadows = [BusyCameraManager::class])
    fun aTorchHeldByAnotherAppStaysOffOnBothScreens() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val binding = mainFragment(launch())
        binding.btnTorch.performClick()
        assertEquals(R.mipmap.sdt_off, shadowOf(binding.btnTorch.background).createdFromResId)
        binding.btnTimer30s.performClick()
        assertEquals(R.mipmap.sdt_off, shadowOf(binding.btnTorch.background).createdFromResId)

        // After the failed click MainFragment1 still offers R.string.on, the same as when the
        // torch is off.
        val button = textTorchButton()
        button.performClick()
        assertEquals(app.getString(R.string.on), button.text)
    }

    @Test
    fun secondCameraDenialOpensTheAppSettings() {
        // No permission is granted, so the first click asks for CAMERA with request code 1025.
        val activity = launch()
        mainFragment(activity).btnTorch.performClick()
        assertEquals(1025, shadowOf(activity).lastRequestedPermission.requestCode)
        // Clearing the started activities leaves only a start caused by the denials to be seen.
        shadowOf(activity).clearNextStartedActivities()
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        activity.onRequestPermissionsResult(1025, arrayOf(Manifest.permission.CAMERA), denied)
        assertNull(shadowOf(activity).nextStartedActivity)
        // The second denial starts nothing at once; the settings screen appears within 2 s of
        // looper time, so that start is posted with a delay of at most 2 s.
        activity.onRequestPermissionsResult(1025, arrayOf(Manifest.permission.CAMERA), denied)
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val intent = shadowOf(activity).nextStartedActivity
        // The intent opens this package's details page: the details-settings action with data
        // "package:" plus the package name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:" + app.packageName, intent.dataString)
    }

    @Test
    fun textTorchShowsTheNextAction() {
        // The text names the next action: R.string.off while lit, R.string.on while dark.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val button = textTorchButton()
        button.performClick()
        assertTrue(torchOn())
        assertEquals(app.getString(R.string.off), button.text)
        button.performClick()
        assertFalse(torchOn())
        assertEquals(app.getString(R.string.on), button.text)
    }
}

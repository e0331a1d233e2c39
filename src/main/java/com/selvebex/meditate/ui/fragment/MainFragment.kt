/*
 * Drives a flashlight screen: the torch button flips the camera torch, and the timer buttons
 * switch the torch on and schedule it to switch off after a chosen delay. torchOn is the shared
 * state. toggleTorch changes it only after the camera permission check passes and restores it if
 * the camera call fails, and the sleep timer reads it on the main thread before turning the torch
 * off. A feed ad is loaded in lazyLoadData and kept so onDestroy can release it while also
 * cancelling the timer. Camera permission denials are counted, so a repeated denial sends the user
 * to the app's system settings page.
 */
package com.selvebex.meditate.ui.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.selvebex.meditate.databinding.FragmentMainBinding
import com.cssq.base.base.BaseLazyFragment
import com.cssq.base.base.BaseViewModel
import com.cssq.tools.extension.getDrawable
import com.cssq.tools.util.LogUtil
import com.gyf.immersionbar.ImmersionBar

import java.util.Timer
import java.util.TimerTask

import unnamed.WorkDispatchers
import unnamed.PermissionUtil
import unnamed.UiThread
import unnamed.StatusBarConfig
import unnamed.DebugTrace
import unnamed.FeedAdHelper
import unnamed.TimerFactory
import unnamed.ScreenUtil
import unnamed.WorkScopeFactory

import www.cslxmmo.superlflashbright.R

class MainFragment : BaseLazyFragment<BaseViewModel<*>, FragmentMainBinding>() {

    companion object {
        /**
         * Builds the fragment with the given type stored under TYPE_KEY in its arguments, which
         * the system keeps when it re-creates the fragment.
         */
        fun newInstance(type: Int): MainFragment {
            val fragment = MainFragment()
            val bundle = Bundle()
            bundle.putInt("TYPE_KEY", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    var ads: List<TTFeedAd>? = null
    private lateinit var timer: Timer
    /**
     * Mirrors whether the torch is lit, as last set through toggleTorch; the button image and the
     * sleep timer both follow it.
     */
    private var torchOn = false
    private var intervalMs = 5000

    /**
     * Denial counter for request 1025: -1 before any result, 1 after a denial, and 0 after a
     * grant.
     */
    private var permissionRetries = -1
    private var type = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun initView() {
        initClickEvent()
    }

    private fun initClickEvent() {
        binding.btnTorch.setOnClickListener {
            toggleTorch()
        }

        binding.btnTimer30s.setOnClickListener {
            startSleepTimer(30 * 1000L)
        }
        binding.btnTimer1m.setOnClickListener {
            startSleepTimer(60 * 1000L)
        }
        binding.btnTimer3m.setOnClickListener {
            startSleepTimer(3 * 60 * 1000L)
        }
        binding.btnTimer5m.setOnClickListener {
            startSleepTimer(5 * 60 * 1000L)
        }
        binding.btnTimer30m.setOnClickListener {
            startSleepTimer(30 * 60 * 1000L)
        }
        binding.btnTimer1h.setOnClickListener {
            startSleepTimer(60 * 60 * 1000L)
        }
    }

    private fun toggleTorch() {
            // State and image change only when this check returns true; 1025 is the code
            // onRequestPermissionsResult reacts to.
            if (PermissionUtil.checkOrRequest(this@MainFragment.activity,
                    arrayOf(Manifest.permission.CAMERA),
                    1025)) {
                // Flag and image flip before the camera call so the catch below can undo both; for
                // example, off becomes on and sdt_on is shown.
                torchOn = !torchOn
                binding.btnTorch.background = getDrawable(if (torchOn) R.mipmap.sdt_on else R.mipmap.sdt_off)
                val cameraManager = context?.getSystemService(Context.CAMERA_SERVICE) as android.hardware.camera2.CameraManager
                try {
                    // Uses the first camera id the system lists, and only CameraAccessException is
                    // caught here.
                    cameraManager.setTorchMode(cameraManager.cameraIdList[0], torchOn)
                } catch (e: android.hardware.camera2.CameraAccessException) {
                    // The camera is held elsewhere: the torch did not change, so neither do these.
                    torchOn = !torchOn
                    binding.btnTorch.background = getDrawable(if (torchOn) R.mipmap.sdt_on else R.mipmap.sdt_off)
                }
            }
    }

    /**
     * Turns the torch on if it is off, then replaces any running sleep timer with a new one that
     * switches the torch off after milliseconds.
     */
    private fun startSleepTimer(milliseconds: Long) {
        if (!torchOn) {
            toggleTorch()
        }
        // A cancelled Timer takes no new tasks, so the old one is cancelled and a fresh one is
        // built instead of being rescheduled.
        if (::timer.isInitialized) {
            timer.cancel()
        }
        timer = TimerFactory.create("sleepTimer", false).apply {
            // The first run comes after milliseconds and later runs every twice that. For the 30 s
            // button that is 30000 ms, then every 60000 ms, but the block posted by the first run
            // cancels the timer before the second is due.
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // The torch and its button belong to the main thread.
                    UiThread.post {
                        // Turns the torch off only if it is still on, so a torch the user already
                        // switched off is left alone.
                        if (torchOn) {
                            toggleTorch()
                        }
                        timer.cancel()
                    }
                    // showMessage posts the toast itself, so it can be called from this timer
                    // thread.
                    showMessage("关闭成功")
                }
            }, milliseconds, milliseconds * 2)
        }
        // Shown as soon as the timer is scheduled, whether or not the torch actually came on.
        showMessage("设置成功")
    }

    fun showMessage(message: String) {
        UiThread.post {
            // requireActivity throws if the fragment is no longer attached when the post runs.
            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
        }
    }

    //广告
    var adLoader: FeedAdHelper = FeedAdHelper()
    private val scope = WorkScopeFactory.create(WorkDispatchers.get())

    override fun initDataObserver() {

    }

    /**
     * Requests a feed ad sized to the full screen width and 200 dp high, converted to pixels.
     */
    override fun lazyLoadData() {
        this.adLoader.loadFeedAd(ScreenUtil.getScreenWidth(requireActivity()),
            ScreenUtil.dp2px(requireContext(), 200f),
            1,
            requireActivity(),
            object : FeedAdHelper.LoadListener {
                override fun onSuccess(feedAds: List<TTFeedAd>?) {
                    // Only the first ad is shown; the whole list is kept in ads so onDestroy can
                    // pass it to destroyAds.
                    if (feedAds != null && feedAds.size > 0) {
                        ads = feedAds
                        adLoader.showFeedAd(feedAds[0],
                            binding.adContainer,
                            requireActivity(),
                            object : FeedAdHelper.ShowListener {})
                    }
                }

                override fun onError(s: String?) {
                    LogUtil.d(TAG, "error--" + s)
                }
            })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further sleep-timer runs; a block already posted to the main thread is not
        // withdrawn by this.
        if (::timer.isInitialized) {
            timer.cancel()
        }
        this.adLoader.destroyAds(ads)
    }

    override fun regEvent(): Boolean {
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1025 matches the code toggleTorch sends with its camera request.
        if (requestCode == 1025) {
            if (!PermissionUtil.isAllGranted(grantResults)) {
                // A denial while the counter is -1 or 0 only sets it to 1; a further denial while
                // it is 1 opens the settings page after two seconds. So deny then deny leads to
                // settings, while grant then deny just sets the counter to 1.
                if (permissionRetries > 0) {
                    // Waits two seconds without holding the main thread.
                    binding.root.postDelayed({
                        // The fragment may have been detached during the delay, and
                        // requireActivity would then throw.
                        if (!isAdded) return@postDelayed
                        DebugTrace.mark()

                        // Open this app's details page in the system settings
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.fromParts("package", requireActivity().packageName, null)
                        }
                        startActivity(intent)
                    }, 2000)
                } else {
                    LogUtil.d(TAG, "6")
                    DebugTrace.mark()
                    permissionRetries = 1
                }

            } else {
                DebugTrace.mark()
                permissionRetries = 0
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // With the status bar setting enabled, ImmersionBar sets light status-bar icons each time
        // the fragment resumes.
        if (StatusBarConfig.isEnabled()) {
            ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init()
        }
    }
}

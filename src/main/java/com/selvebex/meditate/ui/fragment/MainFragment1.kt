/*
 * Shows a flashlight screen whose button flips the camera torch and labels itself from string
 * resources, and loads a feed ad into the layout. torchOn holds the torch state, and the click
 * handler changes it only after the camera permission check passes, reverting it when the camera
 * call fails. The ad list is kept until onDestroy releases it. Camera permission denials are
 * counted, so a repeated denial opens the app's system settings page.
 */
package com.selvebex.meditate.ui.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.selvebex.meditate.databinding.FragmentMainBinding
import com.cssq.base.base.BaseLazyFragment
import com.cssq.base.base.BaseViewModel
import com.cssq.tools.util.LogUtil
import com.gyf.immersionbar.ImmersionBar

import unnamed.WorkDispatchers
import unnamed.PermissionUtil
import unnamed.StatusBarConfig
import unnamed.DebugTrace
import unnamed.FeedAdHelper
import unnamed.ScreenUtil
import unnamed.WorkScopeFactory

import www.cslxmmo.superlflashbright.R

class MainFragment1 : BaseLazyFragment<BaseViewModel<*>, FragmentMainBinding>() {

    companion object {
    }

    var ads: List<TTFeedAd>? = null

    private var intervalMs = 5000
    private var permissionRetries = -1
    private var type = 1
    /**
     * Whether the torch is lit, as last set by the click handler; it starts off.
     */
    private var torchOn = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_main1
    }

    override fun initView() {
        initClickEvent()
    }

    private fun initClickEvent() {
        binding.btnTorch.setOnClickListener {
            // Nothing changes unless this check returns true; 1025 is the code
            // onRequestPermissionsResult looks for.
            if (PermissionUtil.checkOrRequest(this@MainFragment1.activity,
                    arrayOf(Manifest.permission.CAMERA),
                    1025)) {
                // The label is chosen from the state before the flip: with the torch off, the
                // button shows the off string and the torch then goes on.
                binding.btnTorch.text = getString(if (torchOn) R.string.on else R.string.off)
                torchOn = !torchOn
                val cameraManager = context?.getSystemService(Context.CAMERA_SERVICE) as android.hardware.camera2.CameraManager
                try {
                    // Uses the first camera id the system lists, and only CameraAccessException is
                    // caught.
                    cameraManager.setTorchMode(cameraManager.cameraIdList[0], torchOn)
                } catch (e: android.hardware.camera2.CameraAccessException) {
                    // The camera is held elsewhere: the torch did not change, so neither do these.
                    torchOn = !torchOn
                    binding.btnTorch.text = getString(if (torchOn) R.string.off else R.string.on)
                }
            }
        }
    }

    //广告
    var adLoader: FeedAdHelper = FeedAdHelper()
    private val scope = WorkScopeFactory.create(WorkDispatchers.get())


    override fun initDataObserver() {

    }

    override fun lazyLoadData() {
        // Requests a feed ad sized to the full screen width and 200 dp high, converted to pixels.
        this.adLoader.loadFeedAd(ScreenUtil.getScreenWidth(requireActivity()),
            ScreenUtil.dp2px(requireContext(), 200f),
            1,
            requireActivity(),
            object : FeedAdHelper.LoadListener {
                override fun onSuccess(feedAds: List<TTFeedAd>?) {
                    // Shows only the first ad; keeping the list in ads lets onDestroy hand it to
                    // destroyAds.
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
        // Hands over whatever ads were stored; ads is still null if no load succeeded.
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
        if (requestCode == 1025) {
            // A denial while permissionRetries is above 0 opens the settings page after two
            // seconds. Otherwise a denial only sets the counter to 1, and a grant resets it to 0,
            // so it takes two denials in a row.
            if (!PermissionUtil.isAllGranted(grantResults)) {
                if (permissionRetries > 0) {
                    // Waits two seconds without holding the main thread.
                    binding.root.postDelayed({
                        // Skips the settings page if the fragment left its activity during the
                        // delay, since requireActivity would throw.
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
        // When enabled, ImmersionBar sets light status-bar icons on every resume.
        if (StatusBarConfig.isEnabled()) {
            ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init()
        }
    }
}

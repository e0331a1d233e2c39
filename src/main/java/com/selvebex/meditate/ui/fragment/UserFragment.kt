/*
 * Shows a user profile screen: it sizes a top spacer to the status bar height, fills in the user
 * id and channel/version text, and wires taps to feedback, web pages and an image save.
 * newInstance puts a type in the arguments, and initView reads it back. When lazily loaded, the
 * fragment requests one feed ad sized to the screen width and shows it in binding.flAd. The
 * returned ad list is kept in feedAds so that onDestroy can hand it to FeedAdManager.release.
 */
package com.selvebex.meditate.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.selvebex.meditate.databinding.FragmentUserBinding
import com.selvebex.meditate.dialog.LoginCancelDialog
import com.selvebex.meditate.dialog.LoginOutDialog
import com.selvebex.meditate.ui.activity.FeedBackActivity
import com.selvebex.meditate.util.DrawableImageSaver
import com.selvebex.meditate.view.weight.LoadingDialog
import com.cssq.base.base.BaseLazyFragment
import com.cssq.base.base.BaseViewModel
import com.cssq.base.view.activity.WebViewActivity

import unnamed.ChannelInfo
import unnamed.FeedAdManager
import unnamed.PermissionRequester
import unnamed.SaveHelper
import unnamed.ScreenUtil
import unnamed.SpUtil
import unnamed.StatusBarUtil
import unnamed.ToastUtil
import unnamed.UserInfo
import unnamed.WebUrls

import www.cslxmmo.superlflashbright.R

class UserFragment : BaseLazyFragment<BaseViewModel<*>, FragmentUserBinding>() {
    /**
     * Read once when the fragment is constructed; initView copies it into the height of mine_top.
     */
    private val topHeight = StatusBarUtil.statusBarHeight()
    val feedAdManager = FeedAdManager()
    /**
     * The -1 default matches the fallback in getInt, so it stays -1 when there are no arguments or
     * TYPE_KEY is absent.
     */
    private var type = -1
    private var logoutDialog: LoginOutDialog? = null
    private var loadingDialog: LoadingDialog? = null
    private var cancelDialog: LoginCancelDialog? = null
    /**
     * Set only on a successful ad load, so it remains null if no ad ever arrived.
     */
    private var feedAds: MutableList<TTFeedAd>? = null
    override fun getLayoutId(): Int = R.layout.fragment_user

    override fun initDataObserver() {

    }

    override fun initView() {
        arguments?.let { type = it.getInt("TYPE_KEY", -1) }
        binding.flAd.visibility = View.VISIBLE

        val topView: View = binding.root.findViewById(R.id.mine_top);
        // Changing the height and then assigning the params back makes the view apply the new
        // size.
        val layoutParams = topView.layoutParams
        layoutParams.height = this.topHeight
        topView.layoutParams = layoutParams

        // The casts throw ClassCastException if the hosting activity is not an AppCompatActivity.
        logoutDialog = LoginOutDialog(requireActivity() as AppCompatActivity)
        loadingDialog = LoadingDialog(requireActivity() as AppCompatActivity)
        cancelDialog = LoginCancelDialog(requireActivity() as AppCompatActivity)

        binding.ivLogo.setImageResource(com.cssq.tools.R.mipmap.icon_app_logo)
        initClickEvent()

    }

    private fun initClickEvent() {
        binding.view1.setOnClickListener { openFeedBack() }
        binding.ystk.setOnClickListener { openPrivacyPolicy() }
        binding.fwxy.setOnClickListener { openServiceAgreement() }
        binding.tvId.text = UserInfo.userId().toString()
        binding.tvVersion.text = "渠道号： " + ChannelInfo.channel() + "-" + ChannelInfo.version()
        binding.btnSave.setOnClickListener { onSaveClick() }
    }

    private fun onSaveClick() {
        // This local shadows the loadingDialog field, so both callbacks below share this dialog
        // and not the one built in initView.
        var loadingDialog: Dialog? = null
        SaveHelper.saveImage(requireActivity(), {
            loadingDialog = SaveHelper.createLoadingDialog(requireActivity())

            // The dialog created just before this stays up until the permission result comes back.
            PermissionRequester.request(requireActivity())
                .permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .onResult { all, grantedList, deniedList ->
                    loadingDialog?.dismiss()
                    // all is true only when every requested permission was granted; otherwise a
                    // toast is shown and nothing is saved.
                    if (all) {
                        val saver = DrawableImageSaver(requireContext())
                        saver.saveImage(R.mipmap.ic_wx)
                    } else {
                        ToastUtil.show("请授予存储权限")
                    }
                }
        }, {
            // The second callback given to SaveHelper.saveImage also dismisses the dialog, which
            // is still null if the first callback never ran.
            loadingDialog?.dismiss()
        })


    }

    private fun openServiceAgreement() {
        val intent = Intent(this.context, WebViewActivity::class.java)
        intent.putExtra("url", WebUrls.agreementUrl())
        this.context?.startActivity(intent)
        // The flag is written right after startActivity is called.
        SpUtil.put("is_serve_url", true)

    }

    private fun openPrivacyPolicy() {
        val intent = Intent(this.context, WebViewActivity::class.java)
        intent.putExtra("url", WebUrls.privacyUrl())
        this.context?.startActivity(intent)
        SpUtil.put("is_privacy_url", true)

    }

    private fun openFeedBack() {
        var intent = Intent(requireContext(), FeedBackActivity::class.java)
        startActivity(intent)
    }

    override fun lazyLoadData() {

        // Requests 1 ad whose width is the screen width in pixels and whose height is 200dp
        // converted to pixels for this device.
        feedAdManager.loadFeedAd(
            ScreenUtil.getScreenWidth(requireActivity()),
            ScreenUtil.dp2px(
                requireContext(),
                200f
            ), 1,
            requireActivity(),
            object : FeedAdManager.LoadCallback {
                override fun onError(msg: String) {
                    "error--$msg"
                }

                override fun onSuccess(ads: MutableList<TTFeedAd>?) {
                    // For a null or empty list nothing is stored or shown; otherwise the whole
                    // list is kept, but only its first ad is rendered.
                    if (ads != null && ads.size > 0) {
                        setFeedAds(ads)
                        feedAdManager.showFeedAd(
                            ads[0],
                            binding.flAd,
                            requireActivity(),
                            {},
                        )
                    }
                }

            })
    }

    companion object {
        fun newInstance(type: Int): UserFragment {
            val fragment = UserFragment()
            val args = Bundle()
            args.putInt("TYPE_KEY", type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Receives null when no ad load succeeded.
        feedAdManager.release(feedAds)
    }

    fun setFeedAds(ads: MutableList<TTFeedAd>?){
        this.feedAds = ads
    }

    override fun onResume() {
        super.onResume()
    }

}

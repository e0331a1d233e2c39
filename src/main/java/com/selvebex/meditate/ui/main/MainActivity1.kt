/*
 * Hosts three pages in a ViewPager2 driven by a bottom navigation bar, and uses the first visit to
 * each page to start ad display and the consent-and-startup sequence. On first selection of page
 * 0, a non-member sees a benefits dialog and a chain of ads before `checkAgreement`; a member gets
 * an ad and `checkAgreement` directly; other pages only show an ad. Once the agreement is
 * accepted, `initSdkAndDeviceIds` obtains an OAID, whose callback stores it and runs the blacklist
 * requests. A status-200 reply stores the returned status and posts an upload log. Per-page ad
 * flags, visit history and back-press timing are kept in fields, and the selected page is saved in
 * the instance-state Bundle.
 */
package com.selvebex.meditate.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.selvebex.meditate.adapter.FragmentAdapter
import com.selvebex.meditate.bean.RefreshAdInfoEvent
import com.selvebex.meditate.databinding.ActivityMainBinding
import com.selvebex.meditate.dialog.AgreementDialog
import com.selvebex.meditate.dialog.MemberBenefitsDialog
import com.selvebex.meditate.event.DesktopClassEvent
import com.selvebex.meditate.event.FreewallpaperClassifyEvent
import com.selvebex.meditate.event.LoginEvent
import com.selvebex.meditate.net.getAdApi
import com.selvebex.meditate.pangle.DemoHelper
import com.selvebex.meditate.ui.fragment.BreatheFragment
import com.selvebex.meditate.ui.fragment.MainFragment
import com.selvebex.meditate.ui.fragment.UserFragment
import com.selvebex.meditate.ui.fragment.WaveFragment
import com.selvebex.meditate.ui.viewmodel.WoodenFishViewModel
import com.selvebex.meditate.util.ClassifyUtils
import com.cssq.base.base.BaseActivity
import com.cssq.tools.util.LoadingUtils
import com.google.android.material.navigation.NavigationBarView
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdManager
import unnamed.AppConfig
import unnamed.FlavorUtil
import unnamed.RewardAdManager
import unnamed.RewardViewDelegate
import unnamed.RewardViewDelegateImpl
import unnamed.SpUtil
import unnamed.ToastUtil
import www.cslxmmo.superlflashbright.R

/**
 * The `RewardViewDelegate` members are forwarded to a `RewardViewDelegateImpl` created for each
 * activity instance.
 */
class MainActivity1 : BaseActivity<WoodenFishViewModel, ActivityMainBinding>(),
    RewardViewDelegate by RewardViewDelegateImpl() {

    /**
     * One flag per page index, where 1 means an ad was already requested for that page; page 0
     * starts at 1.
     */
    private var adStateList = arrayListOf(1,0,0)
    /**
     * Last selected page, written in `onPageSelected` and round-tripped through the instance-state
     * Bundle under "bottom_position".
     */
    private var bottomPosition = 0
    private var fragmentAdapter: FragmentAdapter ?= null
    private var agreementDialog: AgreementDialog? = null
    private var lastBackPressTime = 0L
    /**
     * Page given to the last `loadAdForPage` call; `initView` opens the pager on this index, which
     * is 0 unless `loadAdForPage` ran earlier.
     */
    private var pendingPageIndex = 0
    /**
     * Reread from SpUtil in every `onResume` before the resume ad is considered.
     */
    private var isMemberEnabled = false

    /**
     * Pages already visited, in first-visit order; readable from outside but only changed here.
     */
    var pageHistory = ArrayList<Int>()
        private set

    /**
     * Sends the device identifiers to the blacklist check on the IO dispatcher. Any failure or
     * non-200 code leaves the stored status unchanged.
     */
    private fun checkBlacklist() {
        AppConfig.setChannel(SpUtil.get(AppConfig.getChannelKey(),"0") as String)
        launch(Dispatchers.IO) {
             kotlin.runCatching {
                 getAdApi().getBlacklistCheck(
                     AppConfig.getOaid(), AppConfig.getAppClient(), AppConfig.getAppVersion(),
                     AppConfig.getDeviceId()
                 )
            }.onSuccess {
                // On 200 the status goes to both AppConfig and SpUtil, the check interval is set
                // to 300, and type "1" is uploaded.
                if (it.code == 200) {
                    AppConfig.setBlackStatus(it.data.status)
                    SpUtil.put("is_black_people", it.data.status)
                    AppConfig.setCheckInterval(300)
                    uploadType("1")
                }
            }.onFailure {

            }
        }
    }

    /**
     * Runs the add request only when both the service-URL and privacy-URL flags are stored as
     * true; otherwise it goes straight to `checkBlacklist`.
     */
    private fun checkServeAndPrivacy() {
        val isServ = SpUtil.get("is_serve_url", false) as Boolean
        val isPrivate = SpUtil.get("is_privacy_url", false) as Boolean
        AppConfig.setChannel(SpUtil.get(AppConfig.getChannelKey(),"0") as String)
        if (isServ && isPrivate) {
            launch(Dispatchers.IO) {
                kotlin.runCatching {
                    getAdApi().addBlacklistCheck(
                        AppConfig.getOaid(), AppConfig.getAppClient(), AppConfig.getAppVersion(),
                        AppConfig.getDeviceId()
                    )
                }.onSuccess {
                    if (it.code == 200) {
                        AppConfig.setBlackStatus(it.data.status)
                        SpUtil.put("is_black_people", it.data.status)
                        AppConfig.setCheckInterval(300)
                        uploadType("1")
                    }
                }.onFailure {
                    // A failed add request falls back to the plain check, so one of the two
                    // requests is always attempted.
                    checkBlacklist()
                }
            }
        }else {
            checkBlacklist()
        }
    }

    /**
     * Callback from DemoHelper: the OAID must be stored in AppConfig before the blacklist requests
     * read it through `AppConfig.getOaid()`.
     */
    private fun onOaidReceived(oaid: String) {
        AppConfig.setOaid(oaid)
        SpUtil.put("is_oaid_data",AppConfig.getOaid())
        checkServeAndPrivacy()
    }

    /**
     * Shows an AdManager ad and ignores both outcomes.
     */
    private fun checkMembership() {
        AdManager.getInstance().showAd(this, object : AdManager.Callback{
            override fun onError(error: String) {

            }

            override fun onSuccess() {

            }
        })
    }

    /**
     * With ads off, goes straight to `checkAgreement`. Otherwise an ad is shown first: on error it
     * continues to `checkAgreement`, and on success it opens MemberBenefitsDialog. A true result
     * plays a reward ad and then another ad; a false result plays only the other ad. Every branch
     * ends in `checkAgreement`.
     */
    private fun showMemberBenefits() {
        if (AppConfig.isAdOpen()) {
            AdManager.getInstance().showAd(this,object :
                AdManager.Callback {
                override fun onError(error: String) {
                    checkAgreement()
                }

                override fun onSuccess() {
                    val dialog = MemberBenefitsDialog(this@MainActivity1)
                    dialog.setOnResultListener { result ->
                        if (result) {
                            dialog.dismiss()
                            LoadingUtils.showLoadingDialog(this@MainActivity1,"加载中...")
                            // only the first reward callback continues the flow
                            var rewardHandled = false
                            RewardAdManager.getInstance().showAd(
                                    this@MainActivity1,
                                    object : RewardAdManager.Callback {
                                        // The loading dialog closes on every callback, even after
                                        // the flag blocks a second continuation.
                                        override fun onError(error: String) {
                                            LoadingUtils.closeDialog()
                                            if (rewardHandled) return
                                            rewardHandled = true
                                            AdManager.getInstance().showAd(
                                                    this@MainActivity1,
                                                    object : AdManager.Callback {
                                                        override fun onError(error: String) {
                                                            checkAgreement()
                                                        }

                                                        override fun onSuccess() {
                                                            checkAgreement()
                                                        }
                                                    })
                                        }

                                        override fun onSuccess() {
                                            LoadingUtils.closeDialog()
                                            if (rewardHandled) return
                                            rewardHandled = true
                                            AdManager.getInstance().showAd(
                                                this@MainActivity1,
                                                object : AdManager.Callback {
                                                    override fun onError(error: String) {
                                                        checkAgreement()
                                                    }

                                                    override fun onSuccess() {
                                                        checkAgreement()
                                                    }
                                                })
                                        }
                                    })
                        }else {
                            dialog.dismiss()
                            AdManager.getInstance().showAd(this@MainActivity1,object :
                                AdManager.Callback {
                                override fun onError(error: String) {
                                    checkAgreement()
                                }

                                override fun onSuccess() {
                                    checkAgreement()
                                }
                            })
                        }
                    }
                    dialog.show(supportFragmentManager, "memberBenefits")
                }
            })
        }else {
            checkAgreement()
        }
    }

    /**
     * Linear search for the first match. With [0, 2], page 2 gives 1 and page 1 gives -1.
     */
    fun indexOfPage(array: ArrayList<Int>, targetPage: Int): Int {
        for (i in array.indices) {
            if (array[i] == targetPage) {
                return i  // 返回第一次出现的索引
            }
        }
        return -1  // 找不到则返回-1
    }

    /**
     * Reads the `http.agent` property on the calling thread, then posts it with the identifiers
     * and the type value on the IO dispatcher. A null property is passed as is.
     */
    fun uploadType(value: String) {
        val ua = System.getProperty("http.agent")
        launch(Dispatchers.IO) {
            kotlin.runCatching {
                getAdApi().adUploadLog(
                    AppConfig.getOaid(), AppConfig.getAppClient(), AppConfig.getAppVersion(),
                    AppConfig.getDeviceId(), value , ua
                )
            }.onSuccess {
                // the upload result is not used
                if (it?.code == 200) {
                }
            }.onFailure {

            }
        }
    }

    /**
     * Reuses one AgreementDialog and skips showing it while it is already visible, so repeated
     * page selections cannot stack copies. Accepting stores the flag, closes the dialog and starts
     * `initSdkAndDeviceIds`; an accepted agreement starts it at once.
     */
    private fun checkAgreement() {
        val isAccept = SpUtil.get("is_accept_agreement", false) as Boolean
        if (!isAccept) {
            if (agreementDialog != null) {
                if(!agreementDialog!!.isShowing()) {
                    agreementDialog?.setOnAgreeListener {
                        SpUtil.put("is_accept_agreement", true)
                        agreementDialog?.dismiss()
                        initSdkAndDeviceIds()
                    }
                    agreementDialog?.show(supportFragmentManager, "agreement")
                }
            }else {
                agreementDialog = AgreementDialog(this)
                agreementDialog?.setOnAgreeListener {
                    SpUtil.put("is_accept_agreement", true)
                    agreementDialog?.dismiss()
                    initSdkAndDeviceIds()
                }
                agreementDialog?.show(supportFragmentManager, "agreement")
            }

        }else {
            initSdkAndDeviceIds()
        }
    }

    /**
     * Records the page even when it returns early, so `pendingPageIndex` always holds the latest
     * request. pageIndex must be 0, 1 or 2, or indexing `adStateList` throws. Example: after a
     * refresh event sets flag 0 to 0, one call sets it to 1 and runs `loadCpAd`, and a second call
     * does nothing.
     */
    private fun loadAdForPage(pageIndex: Int) {
        pendingPageIndex = pageIndex
        val isAccept = SpUtil.get("is_accept_agreement", false) as Boolean
        if (!isAccept) return
        if (adStateList[pageIndex] == 0) {
            adStateList[pageIndex] = 1
            loadCpAd()
        }
    }

    /**
     * Maps the three menu ids to pages 0 to 2. Returning false for other ids leaves that item
     * unselected.
     */
    private fun onBottomNavItemSelected(item: MenuItem):Boolean {
        val position = when(item.itemId) {
            R.id.test_1 -> 0
            R.id.test_2 -> 1
            R.id.test_3 -> 2
            else -> -1
        }
        // `onPageSelected` calls `setSelectedItemId`, which calls back into this listener. The
        // current-item check stops that round trip from setting the page again.
        if (position != -1 && binding.viewPager.currentItem != position) {
            binding.viewPager.setCurrentItem(position, false)
        }
        return position != -1
    }

    /**
     * Umeng starts only when ads are enabled, while the device-ID lookup always runs. Its OAID
     * callback continues the flow in `onOaidReceived`.
     */
    private fun initSdkAndDeviceIds() {
        if (AppConfig.isAdOpen()) {
            UMConfigure.init(this, AppConfig.getUmengKey(), null, UMConfigure.DEVICE_TYPE_PHONE, "")
        }
        DemoHelper ({ oaid ->
            onOaidReceived(oaid)
        }, "msaoaidsec").getDeviceIds(this,true,false,false)
    }

    @SuppressLint("WrongConstant")
    override fun initView() {
        // Fragments are added in index order 0, 1, 2, matching the page positions used by the menu
        // ids and `adStateList`. The flavor only decides whether page 1 is BreatheFragment or
        // WaveFragment.
        ClassifyUtils.initData()
        fragmentAdapter = FragmentAdapter(this)
        if (FlavorUtil.isBreatheVersion()) {
            fragmentAdapter?.addFragment(MainFragment.newInstance(0), 0,111)
            fragmentAdapter?.addFragment(BreatheFragment.newInstance(1), 1,222)
            fragmentAdapter?.addFragment(UserFragment.newInstance(2), 2,333)
        }else {
            fragmentAdapter?.addFragment(MainFragment.newInstance(0), 0,111)
            fragmentAdapter?.addFragment(WaveFragment.newInstance(1),1,222)
            fragmentAdapter?.addFragment(UserFragment.newInstance(2), 2,333)
        }
        // 禁用 ViewPager2 滑动
        binding.viewPager.isUserInputEnabled = false
        //设置预加载3个页面，避免创建和销毁
        binding.viewPager.offscreenPageLimit = fragmentAdapter!!.itemCount
        binding.viewPager.adapter = fragmentAdapter
        // Runs on every page change. The first-visit ad and agreement flow runs only when the page
        // is absent from `pageHistory`, and the nav-bar sync runs every time.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val isMemberEnable = SpUtil.get(
                        AppConfig.getMemberKey(),
                        false
                ) as Boolean
                // For a member, a reset request clears the history, so each page counts as
                // unvisited again and reruns its first-visit flow.
                if (isMemberEnable && AppConfig.isNeedResetPages()) {
                    pageHistory.clear()
                    AppConfig.setNeedResetPages(false)
                }
                if (indexOfPage(pageHistory, position) == -1) {
                    pageHistory.add(position)
                    // Page 0 decides whether the agreement step runs: members reach it at once,
                    // and non-members reach it through `showMemberBenefits`.
                    if (position == 0) {
                        if (isMemberEnable) {
                            checkMembership()
                            checkAgreement()
                        }else {
                            showMemberBenefits()
                        }
                    }else {
                        checkMembership()
                    }
                }
                // Keeps the bottom bar in step when the page is changed by code, for example by
                // the EventBus handlers. In the breathe flavor, every page makes `extraView`
                // visible.
                when (position) {
                    0 -> {
                        binding.bottomNavigation.setSelectedItemId(R.id.test_1)
                        if (FlavorUtil.isBreatheVersion()) {
                            binding.extraView.setVisibility(View.VISIBLE)
                        }
                    }
                    1 -> {
                        binding.bottomNavigation.setSelectedItemId(R.id.test_2)
                        if (FlavorUtil.isBreatheVersion()) {
                            binding.extraView.setVisibility(View.VISIBLE)
                        }
                    }
                    2 -> {
                        binding.bottomNavigation.setSelectedItemId(R.id.test_3)
                        if (FlavorUtil.isBreatheVersion()) {
                            binding.extraView.setVisibility(View.VISIBLE)
                        }
                    }
                }
                bottomPosition = position
            }
        })

        // The menu is inflated after the page callback is registered. A null tint list shows the
        // icons in their own colors.
        binding.bottomNavigation.inflateMenu(R.menu.main_bottom_menu)
        binding.bottomNavigation.setItemIconTintList(null)
        binding.bottomNavigation.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
        binding.bottomNavigation.setOnItemSelectedListener(::onBottomNavItemSelected)

        // The page is set after the adapter and both listeners are attached, so the initial
        // selection goes through `onPageSelected`.
        binding.viewPager.setCurrentItem(pendingPageIndex)
    }

    override fun initDataObserver() {
    }

    /**
     * For members, shows one ad when the show-resume flag and the ad switch are both on. Either
     * outcome clears the flag, so later resumes skip the ad until the flag is set again.
     */
    override fun onResume() {
        super.onResume()
        isMemberEnabled = SpUtil.get(
                AppConfig.getMemberKey(),
                false
        ) as Boolean
        if (isMemberEnabled) {
            if (AppConfig.isShowResumeAd() && AppConfig.isAdOpen()) {
                AdManager.getInstance().showAd(this, object : AdManager.Callback{
                    override fun onError(error: String) {
                        AppConfig.setShowResumeAd(false)
                    }

                    override fun onSuccess() {
                        AppConfig.setShowResumeAd(false)
                    }
                })
            }
        }
    }

    override fun getLayoutId(): Int = com.cssq.sign_utils.R.layout.activity_main

    /**
     * Two presses within 2000 ms exit. A press at 10000 shows the toast; one at 11500 (1500 ms
     * later) finishes; one at 12500 would show the toast again and restart the window.
     */
    override fun onBackPressed() {
        val now = SystemClock.elapsedRealtime()
        if (now - lastBackPressTime > 2000L) {
            ToastUtil.show("再按一次退出应用")
            lastBackPressTime = now
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key is checked first, so a Bundle without it keeps the default of 0.
        savedInstanceState?.let {
            if (it.containsKey("bottom_position")) {
                bottomPosition = it.getInt("bottom_position")
            }
        }
    }

    /**
     * Passes each permission result on to every fragment held by `supportFragmentManager`.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        supportFragmentManager.fragments.forEach {
            it?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("bottom_position", bottomPosition)
    }

    /**
     * Runs on the main thread because it changes the pager. `event.type` is used directly as the
     * page index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDesktopWallpaperClassifyEvent(event: DesktopClassEvent) {
        binding.viewPager.setCurrentItem(event.type)
    }

    /**
     * Always switches to page 1, whatever the event holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFreewallpaperClassifyEvent(event: FreewallpaperClassifyEvent) {
        binding.viewPager.setCurrentItem(1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {

    }
    /**
     * Clears page 0's ad flag so the next `loadAdForPage(0)` requests the ad again, as long as the
     * agreement is accepted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshAdInfoEvent(event: RefreshAdInfoEvent) {
        adStateList[0] = 0
        loadAdForPage(0)
    }

    override fun regEvent() = true
}

/*
 * Supplies app identity values and ad setup to consumers of AppConfigSource. Most properties are
 * getters that are re-evaluated on every read, pulling from AppBuildInfo, from AppKeyUtils keyed
 * by the running package name, or from SpUtil. createAdConfig combines these values with fixed ad
 * slot settings and the encrypted payload given at construction into a single AdConfig.
 */
package unnamed

import android.content.Context

import com.selvebex.meditate.ui.activity.FrontActivity
import com.selvebex.meditate.ui.activity.WoodenfishSplashActivity
import com.cssq.ad.config.AdConfig
import com.cssq.ad.config.FeedAdConfig
import com.cssq.ad.config.FullAdConfig
import com.cssq.ad.config.InterstitialAdConfig
import com.cssq.ad.config.RewardVideoAdConfig
import com.cssq.ad.config.SplashAdConfig
import com.qq.e.R

class AppConfigProvider(private val encryptedPayload: String) : AppConfigSource {

    /**
     * Recomputed on each access from Utils.app, so Utils.app must be initialized before the first
     * read.
     */
    override val appKey: String
        get() = AppKeyUtils.getUmengKey(Utils.app.packageName)

    override val buildTag: String
        get() = AppBuildInfo.details.tag

    override val channel: String
        get() = AppBuildInfo.channel
    override val version: String
        get() = AppBuildInfo.version
    override val appClient: String
        get() = AppKeyUtils.getAppClient(Utils.app.packageName)

    /**
     * Fixed string, returned the same regardless of package or channel.
     */
    override val appType: String
        get() = "44"

    /**
     * Builds a fresh AdConfig per call; isAcceptAgreement is read at call time, so a config built
     * before the user accepts keeps false.
     */
    override fun createAdConfig(context: Context): AdConfig {
        val appName = context.resources.getString(R.string.app_name)
        return AdConfig(
            appId = "5692870",
            appName = appName,
            channel = channel,
            version = version,
            appClient = appClient,
            isAccept = isAcceptAgreement,
            adEventListener = AdEventListener(),
            appType = appType,
            encryptedPayload = encryptedPayload,
            adMode = 1,
            splash = SplashAdConfig(
                "103464150",
                Int.MAX_VALUE,
                0,
                1,
                FrontActivity::class.java,
                WoodenfishSplashActivity::class.java,
                1000L
            ),
            reward = RewardVideoAdConfig("103464822", 1, 0),
            interstitial = InterstitialAdConfig("103464053", 1, 0),
            feed = FeedAdConfig("103463293", Int.MAX_VALUE, 0),
            fullVideo = FullAdConfig("103464822", 1, 0)
        )
    }

    /**
     * Read from SpUtil on each access; the cast throws ClassCastException if the stored value is
     * not a Boolean.
     */
    override val isAcceptAgreement: Boolean
        get() = SpUtil.get("is_accept_agreement", false) as Boolean
}

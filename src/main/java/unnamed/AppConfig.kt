/*
 * Holds the app-wide values that the ad and blacklist code reads. Getters that use the package or
 * the device settings need Utils.app set first. AppConfig.init resets its flags and reloads the
 * channel and black status from SpUtil. The setters change values only in memory, and init is the
 * only place here that reads SpUtil. AppBuildInfo and ChannelInfo forward to AppConfig.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.provider.Settings
import com.cssq.ad.config.AdConfig
import com.cssq.tools.util.MMKVUtil

object Utils {
    /**
     * Reading it before App.onCreate sets it throws UninitializedPropertyAccessException.
     */
    lateinit var app: Application
}

/** The app's key-value store; a stored value comes back with its stored type, else the default. */
object SpUtil {
    /**
     * The caller casts the result, and a cast to a type other than the one returned throws
     * ClassCastException.
     */
    fun get(key: String, default: Any): Any = MMKVUtil.get(key, default)

    fun put(key: String, value: Any) = MMKVUtil.save(key, value)
}

interface AppConfigSource {
    val appKey: String
    val buildTag: String
    val channel: String
    val version: String
    val appClient: String
    val appType: String
    val isAcceptAgreement: Boolean

    fun createAdConfig(context: Context): AdConfig
}

/** The Umeng key and the app client of each app built from this code, by package name. */
object AppKeyUtils {
    /**
     * There is one entry, keyed by package. getValue throws NoSuchElementException for any other
     * package name.
     */
    private val keys = mapOf("www.cslxmmo.superlflashbright" to ("superlflashbright-umeng" to "superlflashbright"))

    fun getUmengKey(packageName: String) = keys.getValue(packageName).first

    fun getAppClient(packageName: String) = keys.getValue(packageName).second
}

/** What the app knows of itself and of this device for the ad and blacklist services. */
object AppConfig {
    private var channel = "0"
    private var oaid = ""
    private var blackStatus = 0
    private var needResetPages = true
    private var showResumeAd = true
    var checkInterval = 0
        private set

    /** Each start of the app: the flags begin anew, the channel and black status are the stored ones. */
    fun init() {
        // The casts expect the channel stored as a String and the black status as an Int. The
        // defaults have those types when nothing is stored.
        channel = SpUtil.get(getChannelKey(), "0") as String
        // oaid is never read from storage, so it starts empty on every launch until setOaid runs.
        oaid = ""
        blackStatus = SpUtil.get("is_black_people", 0) as Int
        needResetPages = true
        showResumeAd = true
        checkInterval = 0
    }

    fun getChannelKey() = "app_channel"
    fun getChannel() = channel
    fun setChannel(value: String) { channel = value }
    fun getOaid() = oaid
    fun setOaid(value: String) { oaid = value }
    /**
     * When ANDROID_ID comes back null, the empty string is returned instead.
     */
    fun getDeviceId(): String = Settings.Secure.getString(Utils.app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    fun getAppClient() = AppKeyUtils.getAppClient(Utils.app.packageName)
    fun getUmengKey() = AppKeyUtils.getUmengKey(Utils.app.packageName)
    /**
     * versionName can be null, and then the empty string is returned.
     */
    fun getAppVersion(): String = Utils.app.packageManager.getPackageInfo(Utils.app.packageName, 0).versionName ?: ""
    fun setBlackStatus(status: Int) { blackStatus = status }
    /** Ads are off for a device on the blacklist. */
    fun isAdOpen() = blackStatus != 1
    fun setCheckInterval(seconds: Int) { checkInterval = seconds }
    /**
     * Only the key name; the member flag itself is kept in SpUtil under it.
     */
    fun getMemberKey() = "is_member"
    fun isNeedResetPages() = needResetPages
    fun setNeedResetPages(value: Boolean) { needResetPages = value }
    fun isShowResumeAd() = showResumeAd
    fun setShowResumeAd(value: Boolean) { showResumeAd = value }
}

/**
 * The getters recompute on every read, so a channel set after startup shows up the next time
 * channel is read.
 */
object AppBuildInfo {
    class Details(val tag: String)

    val channel get() = AppConfig.getChannel()
    val version get() = AppConfig.getAppVersion()
    val details
        get() = Details(if (Utils.app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) "debug" else "release")
}

object ChannelInfo {
    fun channel() = AppConfig.getChannel()
    fun version() = AppConfig.getAppVersion()
}

object FlavorUtil {
    /** This build is the torch flavour, not the breathe one. */
    fun isBreatheVersion() = false
}

// Stand-in for the ad services (no ad network here). A full-screen or reward ad is taken as shown and
// closed at once and reports success; a test may set AdManager.failWith to have them report that
// error instead. Each ad is written to AdManager.shown, by kind, when it shows.
package unnamed

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.cssq.ad.config.AdConfig
import com.cssq.tools.util.LogUtil

object AdManager {
    interface Callback {
        fun onError(error: String)
        fun onSuccess()
    }

    interface RewardCallback {
        fun onSuccess()
        fun onError(msg: String)
    }

    interface AdResultCallback {
        fun onSuccess()
        fun onFail(error: String)
    }

    var source: AppConfigSource? = null
        private set
    var config: AdConfig? = null
        private set
    val shown = ArrayList<String>()
    var failWith: String? = null

    fun getInstance() = this
    fun getRewardAdPresenter() = this

    /** The SDK's start: builds its AdConfig from the app's source and forgets earlier ads. */
    fun init(context: Context, source: AppConfigSource) {
        this.source = source
        config = source.createAdConfig(context)
        shown.clear()
        failWith = null
    }

    fun show(kind: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        shown += kind
        config?.adEventListener?.onShow(kind)
        failWith?.let(onError) ?: onSuccess()
    }

    fun showAd(activity: Activity, callback: Callback) = show("full", callback::onSuccess, callback::onError)

    fun showRewardVideo(activity: Activity, callback: RewardCallback) = show("reward", callback::onSuccess, callback::onError)

    fun showRewardVideoAd(activity: Activity, callback: AdResultCallback) = show("reward", callback::onSuccess, callback::onFail)
}

object RewardAdManager {
    interface Callback {
        fun onError(error: String)
        fun onSuccess()
    }

    fun getInstance() = this

    fun showAd(activity: Activity, callback: Callback) = AdManager.show("reward", callback::onSuccess, callback::onError)
}

class AdEventListener {
    fun onShow(kind: String) = LogUtil.d("AdEvent", "shown: $kind")
}

interface RewardViewDelegate {
    fun loadCpAd()
}

class RewardViewDelegateImpl : RewardViewDelegate {
    override fun loadCpAd() {
        AdManager.shown += "cp"
    }
}

/** One stand-in feed ad: a plain labelled view, taken off its container when destroyed. */
private class StandInFeedAd(context: Context, val height: Int) : TTFeedAd {
    val view = TextView(context).apply {
        text = "广告"
        gravity = Gravity.CENTER
        setBackgroundColor(0xFFF2F2F2.toInt())
    }

    override fun destroy() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}

class FeedAdHelper {
    interface LoadListener {
        fun onSuccess(feedAds: List<TTFeedAd>?)
        fun onError(s: String?)
    }

    interface ShowListener

    fun loadFeedAd(width: Int, height: Int, count: Int, activity: Activity, listener: LoadListener) {
        AdManager.failWith?.let { return listener.onError(it) }
        listener.onSuccess(List(count) { StandInFeedAd(activity, height) })
    }

    fun showFeedAd(ad: TTFeedAd, container: ViewGroup, activity: Activity, listener: ShowListener) {
        val view = (ad as StandInFeedAd).view
        container.removeAllViews()
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ad.height)
        AdManager.shown += "feed"
    }

    fun destroyAds(ads: List<TTFeedAd>?) {
        ads?.forEach { it.destroy() }
    }
}

/** The mine tab's name for the feed ad; the work is FeedAdHelper's. */
class FeedAdManager {
    interface LoadCallback {
        fun onError(msg: String)
        fun onSuccess(ads: MutableList<TTFeedAd>?)
    }

    private val helper = FeedAdHelper()

    fun loadFeedAd(width: Int, height: Int, count: Int, activity: Activity, callback: LoadCallback) =
        helper.loadFeedAd(width, height, count, activity, object : FeedAdHelper.LoadListener {
            override fun onSuccess(feedAds: List<TTFeedAd>?) = callback.onSuccess(feedAds?.toMutableList())
            override fun onError(s: String?) = callback.onError(s.orEmpty())
        })

    fun showFeedAd(ad: TTFeedAd, container: ViewGroup, activity: Activity, onShow: () -> Unit) {
        helper.showFeedAd(ad, container, activity, object : FeedAdHelper.ShowListener {})
        onShow()
    }

    fun release(ads: List<TTFeedAd>?) = helper.destroyAds(ads)
}

// Stand-in for Pangle's feed ad (not served here): what the ad stand-in (unnamed.FeedAdHelper) hands out.
package com.bytedance.sdk.openadsdk

interface TTFeedAd {
    fun destroy()
}

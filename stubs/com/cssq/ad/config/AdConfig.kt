// Stand-in for the maker's ad SDK configuration (com.cssq.ad), which no registry serves: plain holders
// of what the app hands to the ad stand-in (unnamed.AdManager).
package com.cssq.ad.config

import unnamed.AdEventListener

class AdConfig(
    val appId: String,
    val appName: String,
    val channel: String,
    val version: String,
    val appClient: String,
    val isAccept: Boolean,
    val adEventListener: AdEventListener,
    val appType: String,
    val encryptedPayload: String,
    val adMode: Int,
    val splash: SplashAdConfig,
    val reward: RewardVideoAdConfig,
    val interstitial: InterstitialAdConfig,
    val feed: FeedAdConfig,
    val fullVideo: FullAdConfig
)

class SplashAdConfig(
    val adId: String, val maxShows: Int, val interval: Int, val mode: Int,
    val frontActivity: Class<*>, val splashActivity: Class<*>, val timeoutMillis: Long
)

class RewardVideoAdConfig(val adId: String, val maxShows: Int, val interval: Int)

class InterstitialAdConfig(val adId: String, val maxShows: Int, val interval: Int)

class FeedAdConfig(val adId: String, val maxShows: Int, val interval: Int)

class FullAdConfig(val adId: String, val maxShows: Int, val interval: Int)

// Stand-in for Umeng's analytics start (not served here): keeps the key that the app started it with.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1
    var appKey: String? = null
        private set

    fun init(context: Context, appKey: String, channel: String?, deviceType: Int, pushSecret: String) {
        // Only the key is kept and the other arguments are ignored, whereas Umeng's init starts
        // its SDK with them.
        this.appKey = appKey
    }
}

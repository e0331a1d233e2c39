// Stand-in for the device-id (OAID) SDK helper, which is not served here: answers with the id that
// the device itself gives (Settings.Secure.ANDROID_ID).
package com.selvebex.meditate.pangle

import android.content.Context
import android.provider.Settings

class DemoHelper(private val listener: (String) -> Unit, libName: String) {
    fun getDeviceIds(context: Context, isGetOAID: Boolean, isGetVAID: Boolean, isGetAAID: Boolean) {
        listener(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
    }
}

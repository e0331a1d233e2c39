// Stand-in for ImmersionBar under the member names the app calls (the served library has none of
// them): with(fragment), the dark status-bar font switch, and the call that applies it to the window.
package com.gyf.immersionbar

import android.view.View
import androidx.fragment.app.Fragment

class ImmersionBar private constructor(private val fragment: Fragment) {
    private var darkFont = false

    fun `ooo〇0`(dark: Boolean) = apply { darkFont = dark }

    fun `O〇`() {
        val decor = fragment.requireActivity().window.decorView
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decor.systemUiVisibility = if (darkFont) decor.systemUiVisibility or flag else decor.systemUiVisibility and flag.inv()
    }

    companion object {
        fun with(fragment: Fragment) = ImmersionBar(fragment)
    }
}

// Stand-in for DoKit's toast helper (not served here): showShort shows its text.
package com.didichuxing.doraemonkit.util

import unnamed.ToastUtil

object ToastUtils {
    fun showShort(text: CharSequence) = ToastUtil.show(text)
}

// Stand-in for DoKit's toast helper (not served here), under the member name the app calls: shows its text.
package com.didichuxing.doraemonkit.util

import unnamed.ToastUtil

object ToastUtils {
    fun `〇O8O00oo〇`(text: CharSequence) = ToastUtil.show(text)
}

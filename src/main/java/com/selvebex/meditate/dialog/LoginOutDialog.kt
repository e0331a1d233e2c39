/*
 * An AlertDialog preset only with a message asking the user to confirm logging out.
 */
package com.selvebex.meditate.dialog

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class LoginOutDialog(activity: AppCompatActivity) : AlertDialog(activity) {
    init {
        setMessage("确定退出登录吗？")
    }
}

/*
 * An AlertDialog preset only with a message asking the user to confirm deleting the account and
 * warning that the data can't be recovered.
 */
package com.selvebex.meditate.dialog

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class LoginCancelDialog(activity: AppCompatActivity) : AlertDialog(activity) {
    init {
        setMessage("确定注销账号吗？注销后数据将无法恢复。")
    }
}

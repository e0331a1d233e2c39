/*
 * A ProgressDialog preset with a loading message. It isn't shown here.
 */
package com.selvebex.meditate.view.weight

import android.app.ProgressDialog
import androidx.appcompat.app.AppCompatActivity

class LoadingDialog(activity: AppCompatActivity) : ProgressDialog(activity) {
    init {
        setMessage("加载中...")
    }
}

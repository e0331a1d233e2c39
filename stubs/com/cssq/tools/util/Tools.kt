// Stand-in for the maker's tool library (com.cssq.tools): log, loading dialog and key-value store.
// MMKV itself is served, but its native library does not load under Robolectric, so the values are
// kept in SharedPreferences; a stored value comes back with its stored type, else the default.
package com.cssq.tools.util

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import unnamed.Utils

object LogUtil {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

object LoadingUtils {
    private var dialog: Dialog? = null

    fun showLoadingDialog(activity: Activity, text: String) {
        closeDialog()
        dialog = ProgressDialog(activity).apply {
            setMessage(text)
            show()
        }
    }

    fun closeDialog() {
        dialog?.dismiss()
        dialog = null
    }
}

object MMKVUtil {
    private val store get() = Utils.app.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun get(key: String, default: Any): Any = store.all[key] ?: default

    fun save(key: String, value: Any) {
        val editor = store.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}

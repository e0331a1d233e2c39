/*
 * Reads the feedback text at each tap of send_btn rather than once at start, so the check uses
 * whatever is typed by then.
 */
package com.selvebex.meditate.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import unnamed.ToastUtil
import www.cslxmmo.superlflashbright.R

/** A plain feedback form: an empty text is refused, a sent one is thanked for and the form closes. */
class FeedBackActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        val input = findViewById<EditText>(R.id.feedback_et)
        findViewById<View>(R.id.send_btn).setOnClickListener {
            // isBlank treats whitespace-only text as empty, so three spaces get the prompt and the
            // form stays open.
            if (input.text.isBlank()) {
                ToastUtil.show("请输入反馈内容")
            } else {
                ToastUtil.show("感谢您的反馈")
                finish()
            }
        }
    }
}

/*
 * Shows dialog_member_benefits on a clear window and turns its two buttons into one Boolean
 * callback. Neither tap dismisses the dialog here, and with no listener set both taps do nothing.
 */
package com.selvebex.meditate.dialog

import android.content.Context
import android.view.View
import www.cslxmmo.superlflashbright.R

/** Offers the member benefits for watching a video: the listener hears true to accept, false to decline. */
class MemberBenefitsDialog(context: Context? = null) : QQClearDialog(R.layout.dialog_member_benefits) {
    private var onResult: ((Boolean) -> Unit)? = null

    fun setOnResultListener(listener: (Boolean) -> Unit) {
        onResult = listener
    }

    override fun initView(viewLayout: View) {
        super.initView(viewLayout)
        viewLayout.findViewById<View>(R.id.accept_btn).setOnClickListener { onResult?.invoke(true) }
        viewLayout.findViewById<View>(R.id.decline_btn).setOnClickListener { onResult?.invoke(false) }
    }
}

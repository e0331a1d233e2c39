/*
 * Shows dialog_agreement on a clear window. The agree button only calls the listener set by
 * setOnAgreeListener; nothing here dismisses the dialog, and with no listener set the tap does
 * nothing.
 */
package com.selvebex.meditate.dialog

import android.content.Context
import android.view.View
import www.cslxmmo.superlflashbright.R

class AgreementDialog(context: Context? = null) : QQClearDialog(R.layout.dialog_agreement) {
    private var onAgree: (() -> Unit)? = null

    fun setOnAgreeListener(listener: () -> Unit) {
        onAgree = listener
    }

    /**
     * False while no dialog exists, for example before the fragment has created one.
     */
    fun isShowing() = dialog?.isShowing == true

    override fun initView(viewLayout: View) {
        super.initView(viewLayout)
        viewLayout.findViewById<View>(R.id.agree_btn).setOnClickListener { onAgree?.invoke() }
    }
}

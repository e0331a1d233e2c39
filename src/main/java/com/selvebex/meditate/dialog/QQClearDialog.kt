/*
 * Inflates the layout id it was given as the DialogFragment's view, then hands that view to
 * initView once it exists. The base initView clears the window background, so subclasses call
 * super before wiring their own views.
 */
package com.selvebex.meditate.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/** A dialog of one layout on a clear window; subclasses wire the layout's views in initView. */
open class QQClearDialog() : DialogFragment() {
    private var layoutId = 0

    constructor(layoutId: Int) : this() {
        this.layoutId = layoutId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    open fun initView(viewLayout: View) {
        // DialogFragment builds the dialog before the view, so dialog and its window are present
        // by onViewCreated. The safe calls only matter if initView is called at another time.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}

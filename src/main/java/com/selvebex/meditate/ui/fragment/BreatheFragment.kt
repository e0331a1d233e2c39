/*
 * Builds its view in code, a centred breathing prompt, with no layout file. newInstance is the way
 * to create it, because the type goes into arguments, which the system restores when it recreates
 * the fragment.
 */
package com.selvebex.meditate.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** The breathe flavour's second tab. */
class BreatheFragment : Fragment() {
    companion object {
        fun newInstance(type: Int) = BreatheFragment().apply {
            arguments = Bundle().apply { putInt("TYPE_KEY", type) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            text = "吸气……呼气……"
            gravity = Gravity.CENTER
        }
}

// Stand-in for the maker's tool library (com.cssq.tools): a Fragment's drawable by resource id.
package com.cssq.tools.extension

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun Fragment.getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(requireContext(), id)

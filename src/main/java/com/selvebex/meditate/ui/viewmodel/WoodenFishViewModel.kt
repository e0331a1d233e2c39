/*
 * A view model that adds nothing to BaseViewModel, with Any as its type argument.
 */
package com.selvebex.meditate.ui.viewmodel

import com.cssq.base.base.BaseViewModel

class WoodenFishViewModel : BaseViewModel<Any>()

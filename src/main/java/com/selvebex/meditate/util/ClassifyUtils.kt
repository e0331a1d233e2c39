/*
 * Keeps one process-wide list that initData fills once.
 */
package com.selvebex.meditate.util

/** The classes of the main screen's pages, in page order (DesktopClassEvent.type is an index here). */
object ClassifyUtils {
    val classifyList = ArrayList<String>()

    fun initData() {
        // The empty check keeps repeat calls from doubling the list. It stays at three entries:
        // torch at 0, water at 1 and mine at 2.
        if (classifyList.isEmpty()) classifyList.addAll(listOf("手电筒", "喝水", "我的"))
    }
}

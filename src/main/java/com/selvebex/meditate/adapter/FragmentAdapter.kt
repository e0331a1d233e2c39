/*
 * Gives ViewPager2 its pages from two parallel lists. addFragment always inserts a fragment and
 * its id at the same index, so the fragment and the id at position n belong to the same page.
 */
package com.selvebex.meditate.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The pages of the main screen, each under a stable id. */
class FragmentAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val fragments = ArrayList<Fragment>()
    private val ids = ArrayList<Long>()

    /**
     * position must be within 0 to the current size. Inserting shifts the later pages and their
     * ids together.
     */
    fun addFragment(fragment: Fragment, position: Int, id: Long) {
        fragments.add(position, fragment)
        ids.add(position, id)
    }

    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int) = fragments[position]

    override fun getItemId(position: Int) = ids[position]

    /**
     * FragmentStateAdapter uses this together with getItemId to tell whether a fragment it still
     * holds has a page.
     */
    override fun containsItem(itemId: Long) = itemId in ids
}

/*
 * Serves a fixed, prebuilt list of fragments to a pager, one page per list entry, with the page
 * count equal to the list size.
 */
package com.cysazo.done.news

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class NewsFragmentAdapter(var fm: FragmentManager, var fmList: MutableList<NewsCellFragment>) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // A position outside the list throws, so the pager must not ask for more pages than
        // getCount reports.
        return fmList.get(position)
    }

    override fun getCount(): Int {
        return fmList.size
    }
}

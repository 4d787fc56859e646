/*
 * Shows a screen with a banner ad, a DailyFragment in a child container, and a fixed list of Rank
 * entries in a vertical RecyclerView. onCreateView only inflates the layout, and all wiring
 * happens in onViewCreated once the view exists. The setup runs in this order: ad banner, child
 * fragment, then list. Every id looked up must exist in the inflated layout, or findViewById
 * returns null and the chained call fails.
 */
package com.cysazo.done.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cysazo.done.R
import com.cysazo.done.ad.AdSdk
import com.cysazo.done.adapter.LearnGodAdapter

class LearnGod : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false keeps the inflated view detached, so the fragment manager attaches it to
        // container itself.
        return inflater.inflate(R.layout.fragment_learn_god, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The banner gets the hosting activity and the ad_container frame of this fragment's own
        // layout.
        AdSdk.getInstance().showBanner(activity, view.findViewById<FrameLayout>(com.multilingual.translate.R.id.ad_container))

        // Added through childFragmentManager, so DailyFragment's lifecycle follows this
        // fragment's and it is restored with it; R.id.banner must be in fragment_learn_god.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(R.id.banner, DailyFragment()).commit()
        }

        view.findViewById<RecyclerView>(com.multilingual.translate.R.id.record_list).layoutManager = LinearLayoutManager(context)
        // Turns off the list's own nested scrolling, so scroll gestures are left to any enclosing
        // scrolling parent.
        view.findViewById<RecyclerView>(com.multilingual.translate.R.id.record_list).setNestedScrollingEnabled(false)
        // Fifteen entries in fixed order, each pairing drawable t1 to t15 with its link string.
        // The list is built again on every onViewCreated.
        view.findViewById<RecyclerView>(com.multilingual.translate.R.id.record_list).adapter = LearnGodAdapter(
                mutableListOf(
                        Rank(R.drawable.t1, "https://docs.example/docs/rank01"),
                        Rank(R.drawable.t2, "https://docs.example/docs/rank02"),
                        Rank(R.drawable.t3, "https://docs.example/docs/rank03"),
                        Rank(R.drawable.t4, "https://docs.example/docs/rank04"),
                        Rank(R.drawable.t5, "https://docs.example/docs/rank05"),
                        Rank(R.drawable.t6, "https://docs.example/docs/rank06"),
                        Rank(R.drawable.t7, "https://docs.example/docs/rank07"),
                        Rank(R.drawable.t8, "https://docs.example/docs/rank08"),
                        Rank(R.drawable.t9, "https://docs.example/docs/rank09"),
                        Rank(R.drawable.t10, "https://docs.example/docs/rank10"),
                        Rank(R.drawable.t11, "https://docs.example/docs/rank11"),
                        Rank(R.drawable.t12, "https://docs.example/docs/rank12"),
                        Rank(R.drawable.t13, "https://docs.example/docs/rank13"),
                        Rank(R.drawable.t14, "https://docs.example/docs/rank14"),
                        Rank(R.drawable.t15, "https://docs.example/docs/rank15"))
        )
    }
}

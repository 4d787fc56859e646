/*
 * Shows every entry from PDataProvider.getAllPData in a two-column VideoAdapter grid under a
 * titled top bar, and puts a banner ad into the layout's ad container once the view exists.
 */
package com.cysazo.done.act

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cysazo.done.R
import com.cysazo.done.ad.AdSdk
import com.cysazo.done.model.PDataProvider
import com.cysazo.done.widget.VideoAdapter
import com.qmuiteam.qmui.widget.QMUITopBar

class VideoTechFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_tech, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<QMUITopBar>(R.id.top_bar).setTitle("视频讲解")
        // With nested scrolling off, the list no longer dispatches nested scroll events to a
        // scrolling parent.
        requireView().findViewById<RecyclerView>(R.id.video_list).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.video_list).layoutManager = GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(R.id.video_list).adapter = VideoAdapter().apply { addData(
            PDataProvider.getAllPData()
        ) }
        // activity is non-null here because onViewCreated runs while the fragment is attached.
        AdSdk.getInstance().showBanner(activity, requireView().findViewById<FrameLayout>(R.id.ad_container))
    }
}

/*
 * Starts empty and grows only through addData. Each bind sets the cover drawable and title and
 * wires a tap that starts VideoPlayer with the lesson's url and type as extras.
 */
package com.cysazo.done.widget

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cysazo.done.R
import com.cysazo.done.act.VideoPlayer
import com.cysazo.done.model.PData

/**
 * Cells of the lessons grid: cover and title; a tap plays the lesson in VideoPlayer.
 */
class VideoAdapter : RecyclerView.Adapter<VideoAdapter.Holder>() {
    private val list = mutableListOf<PData>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Appends and never replaces, so passing the same list twice shows each lesson twice. The
     * whole grid is redrawn after each call.
     */
    fun addData(data: List<PData>) {
        list.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = list[position]
        holder.itemView.findViewById<ImageView>(R.id.iv_cover).setImageResource(data.cover)
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = data.title
        holder.itemView.setOnClickListener {
            val intent = Intent(it.context, VideoPlayer::class.java)
            intent.putExtra(VideoPlayer.VIDEO_PATH, data.url)
            // VideoPlayer reads type 3 as audio and any other value as video; LearnVideoTest
            // checks the description that matches each case.
            intent.putExtra(VideoPlayer.VIDEO_TYPE, data.type)
            it.context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}

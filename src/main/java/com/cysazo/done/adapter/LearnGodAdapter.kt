/*
 * Turns a list of Rank values into image rows, and a tap on a row starts WebPage with that Rank's
 * link under WebPage.LINK. getItemCount reads the list directly, so a caller that changes list
 * must notify the adapter itself.
 */
package com.cysazo.done.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.cysazo.done.R
import com.cysazo.done.act.WebPage
import com.cysazo.done.main.Rank

/**
 * Rows of the learn screen: each shows its Rank's image, and a tap opens the Rank's link.
 */
class LearnGodAdapter(var list: MutableList<Rank>) : RecyclerView.Adapter<LearnGodAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_learn_god, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val rank = list[position]
        // The Rank's id field is used as a drawable resource id; LearnVideoTest expects drawables
        // t1 to t15 in row order.
        holder.itemView.findViewById<ImageView>(R.id.iv_cover).setImageResource(rank.id)
        holder.itemView.setOnClickListener {
            val intent = Intent(it.context, WebPage::class.java)
            intent.putExtra(WebPage.LINK, rank.link)
            it.context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}

/*
 * Shows a nullable list of CacheFile records in a RecyclerView, one item_record_history row per
 * entry, and hands binding to RecordHolder.setData. A null list counts as zero rows. refreshData
 * swaps the list reference and redraws every row.
 */
package com.cysazo.done.act

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cysazo.done.R
import com.cysazo.done.model.CacheFile

class RecordAdapter(var list: List<CacheFile>?) : RecyclerView.Adapter<RecordHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_record_history, parent, false)
        return RecordHolder(view)
    }

    fun refreshData(newList: List<CacheFile>?) {
        list = newList
        notifyDataSetChanged()
    }

    val data get() = list

    override fun onBindViewHolder(holder: RecordHolder, position: Int) {
        // The !! holds here because binding only happens when getItemCount is above zero, and that
        // requires a non-null list.
        holder.setData(list!![position])
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }
}

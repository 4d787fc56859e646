/*
 * Shows the saved translation records from CacheFileDao in a list, and shows an empty-state image
 * when there are none. The list is built from all rows when the view is created. It is rebuilt
 * each time a RefreshEvent arrives, which TranslateFragment posts after saving a record.
 */
package com.cysazo.done.act

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cysazo.done.model.CacheFileDao
import com.multilingual.translate.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TranslateRecordFragment : Fragment() {
    /**
     * Created in onViewCreated, so it is null before the first view exists.
     */
    var adapter: RecordAdapter? = null
    var cacheFileDao: CacheFileDao? = null
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it changes views; it reloads every row rather than adding
     * only the new one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshEvent) {
        if (adapter != null) {
            adapter!!.refreshData(cacheFileDao?.queryForAll())
        }
        // Same empty-state rule as in onViewCreated: the image is hidden only when the adapter
        // holds at least one record.
        view!!.findViewById<ImageView>(R.id.iv_empty).visibility =
                if (adapter?.data != null && adapter!!.data!!.size > 0) View.GONE else View.VISIBLE
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.cysazo.done.R.layout.activity_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered with each view and unregistered in onDestroyView, so events arrive only while
        // a view exists.
        EventBus.getDefault().register(this)
        // reverseLayout is true, so the first item of the data list sits at the bottom and the
        // last appears at the top.
        view.findViewById<RecyclerView>(R.id.history_list).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true)
        cacheFileDao = CacheFileDao(context)
        adapter = RecordAdapter(cacheFileDao?.queryForAll())
        view.findViewById<RecyclerView>(R.id.history_list).adapter = adapter;
        view.findViewById<ImageView>(R.id.iv_empty).visibility =
            if (adapter?.data != null && adapter!!.data!!.size > 0) View.GONE else View.VISIBLE
    }
}

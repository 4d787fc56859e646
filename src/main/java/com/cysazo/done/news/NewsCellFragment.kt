/*
 * The fetch runs on RxJava's io scheduler and its result is applied on the main thread. That
 * result replaces the contents of list, which NewsAdapter reads for both the row count and each
 * row's text. Nothing here keeps or disposes the subscription.
 */
package com.cysazo.done.news

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cysazo.done.R
import com.cysazo.done.act.WebPage
import com.google.gson.Gson

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.net.URL
import java.net.URLEncoder

/**
 * One news category: loads the items of its "type" argument from the news service and lists them;
 * a tap opens the article in WebPage.
 */
class NewsCellFragment : Fragment() {
    /**
     * Owned by the fragment and read by NewsAdapter. Only the success handler changes it, and it
     * clears the list before adding, so a reload replaces the items instead of appending to them.
     */
    private val list = mutableListOf<News>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news_cell, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val newsList = view.findViewById<RecyclerView>(R.id.news_list)
        newsList.layoutManager = LinearLayoutManager(context)
        newsList.adapter = NewsAdapter()
        // Missing arguments and a missing type key both fall back to top.
        val type = arguments?.getString("type") ?: "top"
        Observable.fromCallable {
            // The type is URL-encoded into the query string. readText blocks until the whole body
            // has arrived, which is why the callable is subscribed on the io scheduler.
            Gson().fromJson(URL("$NEWS_API?type=${URLEncoder.encode(type, "UTF-8")}").readText(), NewsResult::class.java)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                list.clear()
                list.addAll(it.data)
                // Every item may have changed, so the whole list is refreshed at once.
                newsList.adapter?.notifyDataSetChanged()
            }, {
                // The toast names the category from the title argument; if that argument is
                // absent, the text begins with null.
                Toast.makeText(context, "${arguments?.getString("title")}新闻加载失败", Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * Declared inner so it can read the fragment's list and start WebPage through the fragment.
     */
    inner class NewsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)
            // An anonymous holder is enough because each bind looks its views up again.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val news = list[position]
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = news.title
            holder.itemView.findViewById<TextView>(R.id.tv_date).text = news.date
            holder.itemView.setOnClickListener {
                val intent = Intent(activity, WebPage::class.java)
                intent.putExtra(WebPage.TITLE, news.title)
                intent.putExtra(WebPage.LINK, news.url)
                startActivity(intent)
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    companion object {
        /**
         * The news service address; runs and tests point it at the stand-in service.
         */
        var NEWS_API = "https://news.example/news"
    }
}

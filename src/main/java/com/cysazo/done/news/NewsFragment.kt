/*
 * Builds a news screen of twelve swipeable category pages under a matching tab strip. onCreateView
 * inflates the layout, then onViewCreated calls initPager, which adds twelve text tabs, creates
 * one NewsCellFragment per category with a type key and a title in its arguments, and gives that
 * list to NewsFragmentAdapter on the pager before linking the tabs to it. Tabs are added by hand
 * in one sequence and pages are built in another, so the two orders must be kept the same.
 */
package com.cysazo.done.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.cysazo.done.R
import kotlinx.android.synthetic.main.fragment_news.*

class NewsFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initPager reads the synthetic tabs and pager views, which are looked up through the
        // fragment's view, so it must run only after onCreateView has returned one.
        initPager()

    }


    private fun initPager() {
        // One builder is reused for every tab and only its text changes between build calls, so
        // the colors set next apply to all twelve tabs.
        val builder = tabs.tabBuilder()
        builder.setColor(
            ContextCompat.getColor(requireContext(), com.cysazo.done.R.color.app_color_transparent),
            ContextCompat.getColor(requireContext(), com.cysazo.done.R.color.colorPrimary)
        )

        // These twelve labels must match the titles and order of the fragments created below, or a
        // tab would sit over the wrong page.
        tabs.addTab(builder.setText("推荐").build(activity))
        tabs.addTab(builder.setText("国内").build(activity))
        tabs.addTab(builder.setText("国际").build(activity))
        tabs.addTab(builder.setText("娱乐").build(activity))
        tabs.addTab(builder.setText("体育").build(activity))
        tabs.addTab(builder.setText("军事").build(activity))
        tabs.addTab(builder.setText("科技").build(activity))
        tabs.addTab(builder.setText("财经").build(activity))
        tabs.addTab(builder.setText("时尚").build(activity))
        tabs.addTab(builder.setText("游戏").build(activity))
        tabs.addTab(builder.setText("汽车").build(activity))
        tabs.addTab(builder.setText("健康").build(activity))

        var fragList = mutableListOf<NewsCellFragment>()

        var fragment1 = NewsCellFragment()
        var bundle1 = Bundle()
        // Each page gets its own Bundle holding a type key and a title, and the title repeats that
        // page's tab label.
        bundle1.putString("type", "top")
        bundle1.putString("title", "推荐")
        fragment1.arguments = bundle1
        fragList.add(fragment1)

        var fragment2 = NewsCellFragment()
        var bundle2 = Bundle()
        bundle2.putString("type", "guonei")
        bundle2.putString("title", "国内")
        fragment2.arguments = bundle2
        fragList.add(fragment2)

        var fragment3 = NewsCellFragment()
        var bundle3 = Bundle()
        bundle3.putString("type", "guoji")
        bundle3.putString("title", "国际")
        fragment3.arguments = bundle3
        fragList.add(fragment3)

        var fragment4 = NewsCellFragment()
        var bundle4 = Bundle()
        bundle4.putString("type", "yule")
        bundle4.putString("title", "娱乐")
        fragment4.arguments = bundle4
        fragList.add(fragment4)

        var fragment5 = NewsCellFragment()
        var bundle5 = Bundle()
        bundle5.putString("type", "tiyu")
        bundle5.putString("title", "体育")
        fragment5.arguments = bundle5
        fragList.add(fragment5)

        var fragment6 = NewsCellFragment()
        var bundle6 = Bundle()
        bundle6.putString("type", "junshi")
        bundle6.putString("title", "军事")
        fragment6.arguments = bundle6
        fragList.add(fragment6)

        var fragment7 = NewsCellFragment()
        var bundle7 = Bundle()
        bundle7.putString("type", "keji")
        bundle7.putString("title", "科技")
        fragment7.arguments = bundle7
        fragList.add(fragment7)

        var fragment8 = NewsCellFragment()
        var bundle8 = Bundle()
        bundle8.putString("type", "caijing")
        bundle8.putString("title", "财经")
        fragment8.arguments = bundle8
        fragList.add(fragment8)

        var fragment9 = NewsCellFragment()
        var bundle9 = Bundle()
        bundle9.putString("type", "shishang")
        bundle9.putString("title", "时尚")
        fragment9.arguments = bundle9
        fragList.add(fragment9)

        var fragment10 = NewsCellFragment()
        var bundle10 = Bundle()
        bundle10.putString("type", "youxi")
        bundle10.putString("title", "游戏")
        fragment10.arguments = bundle10
        fragList.add(fragment10)

        var fragment11 = NewsCellFragment()
        var bundle11 = Bundle()
        bundle11.putString("type", "qiche")
        bundle11.putString("title", "汽车")
        fragment11.arguments = bundle11
        fragList.add(fragment11)

        var fragment12 = NewsCellFragment()
        var bundle12 = Bundle()
        bundle12.putString("type", "jiankang")
        bundle12.putString("title", "健康")
        fragment12.arguments = bundle12
        fragList.add(fragment12)


        // childFragmentManager ties the pages to this fragment, so they are kept and destroyed
        // with it rather than with the activity.
        var fmAdapter = NewsFragmentAdapter(childFragmentManager, fragList)

        pager.adapter = fmAdapter
        tabs.setupWithViewPager(pager, false)
        tabs.notifyDataChanged()
    }


}

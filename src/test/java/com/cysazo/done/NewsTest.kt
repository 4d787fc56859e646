/*
 * Checks the news screen against a local news server: the tab titles in order, the first tab's
 * normal and selected colours, that the selected tab's list shows every title the server holds for
 * that type, that clicking a row opens WebPage with that item's address, and that a failed load
 * shows a toast and leaves the list empty.
 */
package com.cysazo.done

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cysazo.done.act.WebPage
import com.cysazo.done.news.*
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.NewsServer

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    @Test
    fun tabsLoadTheirNewsAndOpenArticles() {
        val server = NewsServer().start()
        // Points the request address at the local server before the fragment is added, so every
        // tab loads from it.
        NewsCellFragment.NEWS_API = server.url
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, NewsFragment()).commitNow()
        val tabs = a.findViewById<QMUITabSegment>(R.id.tabs)
        val pager = a.findViewById<ViewPager>(R.id.pager)
        fun list() = (pager.adapter as NewsFragmentAdapter).fmList[pager.currentItem]
            .requireView().findViewById<RecyclerView>(R.id.news_list)
        fun shows(type: String) = waitFor { server.news[type]!!.all { list().findText(it.title) != null } }
        assertEquals("推荐国内国际娱乐体育军事科技财经时尚游戏汽车健康", (0 until tabs.tabCount).joinToString("") { tabs.getTab(it).text })
        assertEquals(listOf(a.getColor(R.color.app_color_transparent), a.getColor(R.color.colorPrimary)),
            tabs.getTab(0).run { listOf(getNormalColor(tabs), getSelectColor(tabs)) })
        assertTrue(shows("top"))
        tabs.selectTab(1)
        assertTrue(shows("guonei"))
        // Child 1 is expected to be the second item, since the checks below compare the link with
        // news["guonei"][1].
        list().getChildAt(1).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(WebPage::class.java.name, intent.component!!.className)
        assertEquals(server.news["guonei"]!![1].url, intent.getStringExtra(WebPage.LINK))
        // With the server stopped, loading tab 5 (军事) fails, which must show the failure toast and
        // leave the list with no items.
        server.stop()
        tabs.selectTab(5)
        assertTrue(waitFor { ShadowToast.showedToast("军事新闻加载失败") })
        assertEquals(0, list().adapter!!.itemCount)
    }
}

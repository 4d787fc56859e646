/*
 * Drives the history list on MainActivity's page 1 against the CacheFile table: a placeholder
 * while the table is empty, the newest row drawn on top, a long-press dialog whose cancel keeps
 * the row and whose delete removes it, and the clean item on page 2 that empties the table. Each
 * test starts with a fresh database helper and hand mode, and rows are either added before the
 * activity opens or followed by a RefreshEvent so the list reloads.
 */
package com.cysazo.done

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.cysazo.done.act.MainActivity
import com.cysazo.done.act.RefreshEvent
import com.cysazo.done.model.CacheFile
import com.cysazo.done.model.CacheFileDao
import com.cysazo.done.yu.YuSettingAct.Companion.DONE_MODE
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordsTest {
    val dao get() = CacheFileDao(RuntimeEnvironment.getApplication())
    /**
     * Each count n becomes one row with that count and a time built from n, so the time only fits
     * n from 1 to 9.
     */
    fun add(vararg n: Int) = n.forEach { dao.add(CacheFile().apply { count = it; time = "2024-01-0$it" }) }
    lateinit var a: MainActivity
    val list get() = a.findViewById<RecyclerView>(R.id.history_list)
    val empty get() = a.findViewById<View>(R.id.iv_empty).visibility
    fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
    fun has(i: Int, t: String) = assertNotNull(row(i).findText(t))

    fun open() {
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        a.setPos(1)
        idle()
    }

    @Before
    fun setUp() {
        resetDb()
        SPUtils.getInstance().put(DONE_MODE, "hand")
    }

    @Test
    fun listsLastOnTop() {
        open()
        assertEquals(View.VISIBLE, empty)
        add(1, 2)
        EventBus.getDefault().post(RefreshEvent())
        idle()
        assertEquals(View.GONE, empty)
        has(1, "您今日累计+2因果")
        has(1, "2024-01-02")
        // The newer row sits at adapter position 1 yet lies above position 0, so the list draws
        // later positions higher.
        assertTrue(row(1).top < row(0).top)
    }

    @Test
    fun longPressDeletes() {
        add(1, 2)
        open()
        row(1).performLongClick()
        idle()
        clickDialog("取消")
        assertEquals(2, dao.queryForAll()!!.size)
        row(1).performLongClick()
        idle()
        clickDialog("删除")
        // Only count 1 is left, so the long-pressed position 1 held the row with count 2.
        assertEquals(listOf(1), dao.queryForAll()!!.map { it.count })
        assertEquals(1, list.adapter!!.itemCount)
        has(0, "您今日累计+1因果")
    }

    @Test
    fun cleanEmptiesTable() {
        add(1, 2)
        open()
        a.setPos(2)
        idle()
        a.findViewById<View>(R.id.item_clean).performClick()
        // Advances the main looper by 500 ms so that work the clean click scheduled within that
        // time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast())
        assertEquals(0, dao.queryForAll()!!.size)
        assertEquals(View.VISIBLE, empty)
        add(3)
        // A row added after cleaning gets id 1, so the clean also resets the table's id counter
        // rather than only deleting rows.
        assertEquals(1, dao.queryForAll()!![0].id)
    }
}

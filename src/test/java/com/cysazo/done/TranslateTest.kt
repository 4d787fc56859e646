/*
 * Exercises TranslateFragment against a local translation server whose id and key match the
 * fragment's: the language sheets and the swap, a button enabled only with input, a translation
 * stored as one CacheFile row with one RefreshEvent, a bad sign reported in a toast, copy on long
 * press, and the two voice icons playing their tts addresses. setUp points TransApi at the server
 * before the fragment is attached, and tearDown stops the server.
 */
package com.cysazo.done

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.*
import com.cysazo.done.R.id.*
import com.cysazo.done.act.*
import com.cysazo.done.model.CacheFileDao
import com.cysazo.done.translate.TransApi
import java.net.URLEncoder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import stubs.TranslateServer

@RunWith(RobolectricTestRunner::class)
class TranslateTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server on a free port.
     */
    private val server = TranslateServer("id", "key").start()
    private val f = TranslateFragment().apply { APP_ID = "id"; SECURITY_KEY = "key" }
    /**
     * Counted by on(), which only receives events after a test registers this instance.
     */
    private var events = 0

    @Before
    fun setUp() {
        resetDb()
        TransApi.TRANS_API_HOST = server.url
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
    }

    @After
    fun tearDown() {
        server.stop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun on(e: RefreshEvent) = events++

    private fun v(id: Int) = f.requireView().findViewById<View>(id)
    private fun t(id: Int) = (v(id) as TextView).text.toString()
    private fun toast(s: String) = ShadowToast.showedCustomToast(s, android.R.id.message)
    /**
     * Builds the same address the server puts in src_tts and dst_tts, so stored rows and media
     * sources can be compared with it.
     */
    private fun tts(lan: String, s: String) =
        "http://127.0.0.1:${server.port}/tts?lan=$lan&text=" + URLEncoder.encode(s, "UTF-8")

    private fun translate() {
        (v(et_input) as TextView).text = "我爱你"
        v(btn_translate).performClick()
        assertTrue(waitFor { t(tv_to_result) == "I love you" })
        assertEquals("我爱你", t(tv_from_result))
    }

    @Test
    fun sheetsAndSwitchSetLanguages() {
        fun pick(id: Int, left: String, name: String) {
            v(id).performClick()
            idle()
            val sheet = ShadowDialog.getLatestDialog().window!!.decorView
            // The language currently shown on the other side is not offered in the sheet.
            assertEquals(null, sheet.findText(left))
            (sheet.findText(name)!!.parent as View).performClick()
            assertEquals(name, t(id))
        }
        pick(tv_src, "英语", "日语")
        pick(tv_dist, "日语", "中文")
        v(switch_lng).performClick()
        // After the swap, both labels and the fragment's src and dist fields read source 中文 and
        // target 日语.
        assertEquals("中文日语中文日语", t(tv_src) + t(tv_dist) + f.src + f.dist)
    }

    @Test
    fun buttonNeedsInput() {
        assertFalse(v(btn_translate).isEnabled)
        val on = listOf("我", "").map { (v(et_input) as TextView).text = it; v(btn_translate).isEnabled }
        assertEquals(listOf(true, false), on)
    }

    @Test
    fun translateStoresRowWrongKeyFails() {
        EventBus.getDefault().register(this)
        translate()
        val row = CacheFileDao(f.context).queryForAll()!!.single()
        // The stored row holds the input, the result and the target-language tts address as
        // filePath.
        assertEquals(listOf("我爱你", "I love you", tts("en", "I love you")), listOf(row.name, row.result, row.filePath))
        assertTrue(TimeUtils.string2Millis(row.time) > 0)
        f.SECURITY_KEY = "bad"
        v(btn_translate).performClick()
        // With a wrong key the server answers 54001 and the fragment shows that message in a
        // toast; no second row is stored, and only the first translation posted a RefreshEvent.
        assertTrue(waitFor { toast("翻译失败：54001 Invalid Sign") })
        assertEquals(1, CacheFileDao(f.context).queryForAll()!!.size)
        assertEquals(1, events)
    }

    @Test
    fun longPressCopiesEitherResult() {
        translate()
        for (id in listOf(tv_from_result, tv_to_result)) {
            ShadowToast.reset()
            v(id).performLongClick()
            idle()
            assertTrue(toast("复制成功！"))
            assertEquals(t(id), ClipboardUtils.getText())
        }
    }

    @Test
    fun voiceIconsPlayTheirAudio() {
        assertEquals(View.GONE, v(iv_to_voice).visibility)
        translate()
        lateinit var p: ShadowMediaPlayer
        ShadowMediaPlayer.setCreateListener { _, s -> p = s }
        // Declares every source 300 ms long with no preparation delay, so ShadowMediaPlayer can
        // prepare and start it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        for ((id, url) in listOf(iv_from_voice to tts("zh", "我爱你"), iv_to_voice to tts("en", "I love you"))) {
            assertEquals(View.VISIBLE, v(id).visibility)
            v(id).performClick()
            idle()
            assertEquals(DataSource.toDataSource(url), p.dataSource)
            assertEquals(ShadowMediaPlayer.State.STARTED, p.state)
        }
    }
}

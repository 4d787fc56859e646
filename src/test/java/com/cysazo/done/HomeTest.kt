/*
 * Drives the home tapping screen and its settings screen through clicks and checks today's stored
 * counts, the floating text, the chosen sound and the auto-tap timer. Each test starts from the
 * same database and preferences.
 */
package com.cysazo.done

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.cysazo.done.act.MainActivity
import com.cysazo.done.model.CacheFileDao
import com.cysazo.done.yu.HomeFragment
import com.cysazo.done.yu.YuSettingAct
import com.cysazo.done.yu.YuSettingAct.Companion.DONE_MODE
import com.cysazo.done.yu.YuSettingAct.Companion.FLOAT_MSG
import com.cysazo.done.yu.YuSettingAct.Companion.VOICE_TYPE
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    val sp get() = SPUtils.getInstance()
    /**
     * Today's rows are found by exact match on a yyyy-MM-dd string, and only each row's count is
     * kept.
     */
    fun counts(a: MainActivity) = CacheFileDao(a)
        .queryForTimeEq(SimpleDateFormat("yyyy-MM-dd").format(Date()))!!.map { it.count }
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun home() = Robolectric.buildActivity(MainActivity::class.java).setup()

    @Before
    fun setUp() {
        // Empties the records, then sets hand mode, the default float text and voice1.
        resetDb()
        sp.put(DONE_MODE, "hand")
        sp.put(FLOAT_MSG, "功德+1")
        sp.put(VOICE_TYPE, "voice1")
    }

    @Test
    fun settingsDriveTaps() {
        // Each MediaPlayer source reports a 9 ms duration with no prepare delay, so a sound ends
        // well inside the 20 ms idled at the end.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(9, 0) }
        val c = home()
        val a = c.get()
        a.click(R.id.iv_setting)
        val s = Robolectric.buildActivity(YuSettingAct::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val tip = s.findViewById<EditText>(R.id.tv_tip)
        assertEquals("功德+1", tip.text.toString())
        s.click(R.id.voice3)
        assertEquals(0xFFA0A0A0.toInt(), s.findViewById<Button>(R.id.voice1).currentTextColor)
        assertEquals(0xFF000000.toInt(), s.findViewById<Button>(R.id.voice3).currentTextColor)
        tip.setText("善哉")
        s.click(R.id.btn_save)
        assertTrue(s.isFinishing)

        // The saved text is expected on the home screen only after the screen has gone through
        // pause and resume.
        c.pause().resume()
        assertEquals("善哉", a.findViewById<TextView>(R.id.tv_msg).text)
        a.click(R.id.iv_yu)
        a.click(R.id.iv_yu)
        assertNotNull(a.findViewById<View>(R.id.live_view).findText("善哉"))
        // Two taps give one row for today holding 2, not two rows holding 1 each.
        assertEquals(listOf(2), counts(a))
        val p = shadowOf((a.supportFragmentManager.fragments[0] as HomeFragment).mediaPlayer)
        assertEquals(R.raw.v3, p.sourceResId)
        assertTrue(p.isReallyPlaying)
        // This advances 20 ms past the 9 ms clip; the END state means the player has been
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertEquals(ShadowMediaPlayer.State.END, p.state)
    }

    @Test
    fun blankTextIsRefused() {
        sp.put(DONE_MODE, "auto")
        val s = Robolectric.buildActivity(YuSettingAct::class.java).setup().get()
        s.click(R.id.mode1)
        // Clicking mode1 writes hand at once, before any save, which is why this test starts in
        // auto.
        assertEquals("hand", sp.getString(DONE_MODE))
        s.click(R.id.mode2)
        s.click(R.id.voice2)
        s.findViewById<EditText>(R.id.tv_tip).setText("  ")
        s.click(R.id.btn_save)
        idle()
        assertNotNull(ShadowToast.getLatestToast().view!!.findText("悬浮文字不能为空"))
        assertFalse(s.isFinishing)
        // After the refused save, all three keys hold the values setUp wrote, even though mode2
        // and voice2 were clicked.
        assertEquals(listOf("hand", "功德+1", "voice1"), listOf(DONE_MODE, FLOAT_MSG, VOICE_TYPE).map { sp.getString(it) })
        s.click(R.id.iv_back)
        assertTrue(s.isFinishing)
    }

    @Test
    fun autoModeTapsWithOneTimer() {
        sp.put(DONE_MODE, "auto")
        var err: Throwable? = null
        RxJavaPlugins.setErrorHandler { err = it }
        // A first screen is built and destroyed before the one under test, so a timer it left
        // running would show up as an extra tap.
        home().pause().stop().destroy()
        val c = home().pause().resume()
        val n = counts(c.get()).sum()
        // Real time must pass before idling. A sum of n + 1 after 1.7 s means exactly one tap
        // landed, so only one timer is running.
        Thread.sleep(1700)
        idle()
        assertEquals(n + 1, counts(c.get()).sum())
        assertNull(err)
        c.pause().stop().destroy()
        // Restores RxJava's default error handler for later tests.
        RxJavaPlugins.reset()
    }
}

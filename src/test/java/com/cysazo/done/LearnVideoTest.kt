/*
 * Tests the learn and lessons screens. The first test checks LearnAct's single fragment and its
 * one child, the banner, and fifteen rows whose images and links are numbered in order. The second
 * taps every lesson cell and builds VideoPlayer from each started intent. It then follows the
 * shadow MediaPlayer through starting at 20 seconds, pausing, resuming and being released.
 */
package com.cysazo.done

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cysazo.done.act.LearnAct
import com.cysazo.done.act.SkillAct
import com.cysazo.done.act.VideoPlayer
import com.cysazo.done.act.WebPage
import com.cysazo.done.model.PDataProvider
import com.qmuiteam.qmui.widget.QMUITopBar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class LearnVideoTest {
    @Test
    fun learnScreenShowsBannerAndFifteenRowsThatOpenTheirLinks() {
        // recreate() rebuilds the activity, so the fragment counts below also show that a restored
        // screen adds no duplicate fragments.
        val activity = Robolectric.buildActivity(LearnAct::class.java).setup().recreate().get()
        idle()
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        assertEquals(1, activity.supportFragmentManager.fragments[0].childFragmentManager.fragments.size)
        assertNotNull(activity.findViewById<ImageView>(R.id.iv_banner))
        val list = activity.findViewById<RecyclerView>(R.id.record_list)
        assertEquals(15, list.adapter!!.itemCount)
        for (i in 0 until 15) {
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, so all
            // fifteen rows must fit on the Robolectric screen.
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            val image = row.findViewById<ImageView>(R.id.iv_cover).drawable
            // Looks up R.drawable.t1 to t15 by name through reflection, so the row at index i must
            // show drawable t(i+1).
            assertEquals(R.drawable::class.java.getField("t${i + 1}").getInt(null), shadowOf(image).createdFromResId)
            row.performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(WebPage::class.java.name, started.component!!.className)
            // %02d pads the number to two digits: index 0 expects the link ending rank01, and
            // index 14 the one ending rank15.
            assertEquals("https://docs.example/docs/rank%02d".format(i + 1), started.getStringExtra(WebPage.LINK))
        }
    }

    @Test
    fun lessonsGridStartsThePlayerWhichPlaysFromTwentySeconds() {
        val activity = Robolectric.buildActivity(SkillAct::class.java).setup().recreate().get()
        idle()
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        assertEquals("视频讲解", activity.findViewById<QMUITopBar>(R.id.top_bar).title.toString())
        val grid = activity.findViewById<RecyclerView>(R.id.video_list)
        val lessons = PDataProvider.getAllPData()
        assertEquals(lessons.size, grid.adapter!!.itemCount)
        // Makes sure the provider has both an audio and a video lesson, so both description
        // branches below are exercised.
        assertTrue(lessons.any { it.type == 3 } && lessons.any { it.type != 3 })
        // Every media source reports a 60 s duration, which leaves room for the 20 s start
        // position.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(60000, 0) }
        for ((i, lesson) in lessons.withIndex()) {
            val cell = grid.findViewHolderForAdapterPosition(i)!!.itemView
            assertEquals(lesson.title, cell.findViewById<TextView>(R.id.tv_title).text.toString())
            cell.performClick()
            // nextStartedActivity removes the intent from the queue, so each pass of the loop sees
            // only its own tap.
            val intent: Intent = shadowOf(activity).nextStartedActivity
            assertEquals(lesson.url, intent.getStringExtra(VideoPlayer.VIDEO_PATH))

            val controller = Robolectric.buildActivity(VideoPlayer::class.java, intent).setup()
            val player = controller.get().findViewById<com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer>(R.id.player)
            idle()
            assertEquals(if (lesson.type == 3) "听音频学习英语" else "看视频学习英语",
                controller.get().findViewById<TextView>(R.id.tv_desc).text.toString())
            val media = shadowOf(player.mediaPlayer)
            assertEquals(DataSource.toDataSource(lesson.url), media.dataSource)
            assertEquals(State.STARTED, media.state)
            assertEquals(20000, media.currentPositionRaw)
            controller.pause()
            assertEquals(State.PAUSED, media.state)
            controller.resume()
            assertEquals(State.STARTED, media.state)
            // Tearing the activity down must release the player, which the shadow reports as END.
            controller.pause().stop().destroy()
            assertEquals(State.END, media.state)
        }
        // An empty intent carries no path, yet the screen must still build. Its back button then
        // closes only the player, not the lessons screen.
        val controller = Robolectric.buildActivity(VideoPlayer::class.java, Intent()).setup()
        controller.get().findViewById<com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer>(R.id.player).backButton.performClick()
        assertTrue(controller.get().isFinishing)
        assertFalse(activity.isFinishing)
    }
}

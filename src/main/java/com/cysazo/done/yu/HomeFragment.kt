/*
 * Counts taps per calendar day and plays a chosen sound on each tap. A tap comes from the image
 * or, in auto mode, from a timer. Each tap loads today's CacheFile row, raises its count and
 * stores it, then posts a RefreshEvent and shows the floating message. The voice, mode and message
 * are read from SPUtils under keys owned by YuSettingAct, and they are re-read on every tap or
 * resume, so saved settings apply without recreating the fragment. The timer in `disposable` is
 * replaced on each resume and disposed when the view is destroyed.
 */
package com.cysazo.done.yu

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.kaisengao.likeview.like.KsgLikeView
import com.cysazo.done.R
import com.cysazo.done.act.RefreshEvent
import com.cysazo.done.ad.AdSdk
import com.cysazo.done.model.CacheFile
import com.cysazo.done.model.CacheFileDao
import com.cysazo.done.yu.YuSettingAct.Companion.DONE_MODE
import com.cysazo.done.yu.YuSettingAct.Companion.FLOAT_MSG
import com.cysazo.done.yu.YuSettingAct.Companion.VOICE_TYPE

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.Date
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class HomeFragment : Fragment() {
    /**
     * Auto-mode timer subscription; null or already disposed whenever the mode is "hand".
     */
    var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initCacheFile()
    }

    /**
     * Looks up the row for today's "yyyy-MM-dd" string and returns the first match. If there is
     * none, it returns a new, unsaved CacheFile with only `time` set, and play decides from its
     * count whether to insert it or update it.
     */
    fun initCacheFile(): CacheFile {
        val df = TimeUtils.getSafeDateFormat("yyyy-MM-dd")
        val sDate = df.format(Date())
        var cacheFile: CacheFile? = null
        val list = CacheFileDao(context).queryForTimeEq(sDate)
        if (list != null && list.size > 0) {
            cacheFile = list[0]
        }
        if (null == cacheFile) {
            cacheFile = CacheFile()
            cacheFile.time = sDate
        }
        return cacheFile
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fm_yu_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            startActivity(Intent(activity, YuSettingAct::class.java))
        }
        view.findViewById<ImageView>(R.id.iv_yu).setOnClickListener {
            play()
        }
        view.findViewById<KsgLikeView>(R.id.live_view).addLikeImage(R.drawable.avatar)
        AdSdk.getInstance().showBanner(activity, view.findViewById<FrameLayout>(R.id.ad_container))
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume so text saved on the settings screen shows after returning from
        // it.
        view!!.findViewById<TextView>(R.id.tv_msg).text = SPUtils.getInstance().getString(FLOAT_MSG, "功德+1")
        // The old timer is stopped before a new one may start, so resuming twice never leaves two
        // timers tapping.
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        // Interval emits off the main thread by default; observeOn moves each tick to the main
        // thread because play touches views.
        if (SPUtils.getInstance().getString(DONE_MODE, "hand") == "auto") {
            disposable = Observable.interval(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    this.play()
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A timer left running would tap a fragment that has no view any more.
        disposable?.dispose()
    }

    var mediaPlayer: MediaPlayer? = null

    private fun play() {
        val cacheFile = initCacheFile()
        // A zero count is treated as a row not yet stored, so it is inserted; otherwise the stored
        // row is updated. E.g. the day's first tap goes from 0 to 1 and adds the row; the second
        // goes from 1 to 2 and updates it.
        if (cacheFile.count == 0) {
            cacheFile.count = 1
            val dao = CacheFileDao(context)
            dao.add(cacheFile)
        } else {
            cacheFile.count = cacheFile.count + 1
            val dao = CacheFileDao(context)
            dao.update(cacheFile)
        }
        // Sent only after the new count has been written, so subscribers that reload see it.
        EventBus.getDefault().post(RefreshEvent())
        view!!.findViewById<KsgLikeView>(R.id.live_view).setMsg(SPUtils.getInstance().getString(FLOAT_MSG, "功德+1"))
        view!!.findViewById<KsgLikeView>(R.id.live_view).addFavor()

        // An unrecognised voice value creates no new player, and the previous one, if it is still
        // held, is started again.
        when (SPUtils.getInstance().getString(VOICE_TYPE, "voice1")) {
            "voice1" -> {
                // Each "voiceN" value maps to raw resource vN; the strings must match the button
                // tags handled by YuSettingAct.selectVoice.
                mediaPlayer = MediaPlayer.create(context, R.raw.v1)
            }
            "voice2" -> {
                mediaPlayer = MediaPlayer.create(context, R.raw.v2)
            }
            "voice3" -> {
                mediaPlayer = MediaPlayer.create(context, R.raw.v3)
            }
            "voice4" -> {
                mediaPlayer = MediaPlayer.create(context, R.raw.v4)
            }
            "voice5" -> {
                mediaPlayer = MediaPlayer.create(context, R.raw.v5)
            }
            "voice6" -> {
                mediaPlayer = MediaPlayer.create(context, R.raw.v6)
            }
        }

        // Each tap's player frees itself when its sound ends, so players don't pile up.
        mediaPlayer?.setOnCompletionListener {
            // Only clears the field if it still points at this player; a later tap may already
            // have replaced it with a newer one.
            if (mediaPlayer === it) mediaPlayer = null
            it.release()
        }
        mediaPlayer?.start()
    }


}

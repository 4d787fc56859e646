/*
 * Plays one audio or video item in a player activity. onCreate reads the media path and type from
 * the launching Intent, shows a description chosen by type, then builds the player from
 * getGSYVideoOptionBuilder and starts it. A ten-second timer asks for a rewarded ad. onDestroy
 * disposes that timer and releases all players.
 */
package com.cysazo.done.act

import android.os.Bundle
import android.widget.ImageView
import com.cysazo.done.R
import com.cysazo.done.ad.AdSdk
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.android.synthetic.main.video_layout.*
import java.util.concurrent.TimeUnit

class VideoPlayer : GSYBaseActivityDetail<StandardGSYVideoPlayer>() {
    lateinit var orientationUtils: OrientationUtils

    var videoPath: String? = ""
    var videoTitle: String? = ""
    private var rewardTimer: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_layout)
        // Must run before initVideoBuilderMode, because the option builder reads videoPath when it
        // is built.
        videoPath = intent.getStringExtra(VIDEO_PATH)
        // A missing type defaults to 2. Only 3 selects the audio description; every other value
        // gets the video one.
        val videoType = intent.getIntExtra(VIDEO_TYPE, 2)
        videoTitle = "TED"
        if(videoType == 3){
            tv_desc.text = "听音频学习英语"
        } else {
            tv_desc.text = "看视频学习英语"
        }
        player.backButton.setOnClickListener { finish() }
        // Playback starts 20000 ms (20 s) into the media, and the builder sets the same offset
        // again.
        player.setSeekOnStart(20000)
        initVideoBuilderMode()
        player.startPlayLogic()

        // show a rewarded ad once the video has been playing for a while
        rewardTimer = Observable.timer(10, TimeUnit.SECONDS).subscribe {
            AdSdk.getInstance().showReward(this)
        }
    }

    override fun onPause() {
        super.onPause()
        player.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        player.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a ten-second timer that is still pending, so no ad is requested after
        // the screen closes early.
        rewardTimer?.dispose()
        GSYVideoManager.releaseAllVideos()
    }

    override fun getGSYVideoPlayer(): StandardGSYVideoPlayer {
        return player
    }

    override fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder {
        return GSYVideoOptionBuilder()
            .setThumbImageView(ImageView(this))
            .setUrl(videoPath)
            .setVideoTitle(videoTitle)
            .setCacheWithPlay(true)
            .setSeekOnStart(20000)
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setSeekRatio(1f)
    }

    override fun clickForFullScreen() {}

    override fun getDetailOrientationRotateAuto(): Boolean {
        return true
    }

    /**
     * Intent extra keys read in onCreate: callers put VIDEO_PATH as a String and VIDEO_TYPE as an
     * Int.
     */
    companion object {
        val VIDEO_PATH = "VIDEO_PATH"
        val VIDEO_TYPE = "VIDEO_TYPE"
    }
}

// Small replacement for the GSYVideoPlayer library's standard player view, for this project:
// plays the given address with android.media.MediaPlayer on a SurfaceView.
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import com.shuyu.gsyvideoplayer.GSYVideoManager

/**
 * Unlike the library's player, which draws its own play, progress and title controls, this view
 * holds only the video surface and a back button.
 */
open class StandardGSYVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SurfaceHolder.Callback {
    private val surfaceView = SurfaceView(context)
    private var surfaceHolder: SurfaceHolder? = null
    private var url: String? = null
    private var seekOnStart = 0L
    private var pausedByUser = false
    var mediaPlayer: MediaPlayer? = null
        private set

    val backButton: ImageView = ImageView(context).apply {
        setImageResource(android.R.drawable.ic_media_previous)
    }

    init {
        surfaceView.holder.addCallback(this)
        val match = FrameLayout.LayoutParams.MATCH_PARENT
        val wrap = FrameLayout.LayoutParams.WRAP_CONTENT
        addView(surfaceView, FrameLayout.LayoutParams(match, match, Gravity.CENTER))
        addView(backButton, FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP or Gravity.START))
    }

    fun setUp(url: String?) {
        this.url = url
    }

    fun setSeekOnStart(ms: Long) {
        seekOnStart = ms
    }

    fun startPlayLogic() {
        release()
        val address = url ?: return
        GSYVideoManager.register(this)
        mediaPlayer = MediaPlayer().apply {
            surfaceHolder?.let { setDisplay(it) }
            setDataSource(address)
            setOnPreparedListener {
                if (seekOnStart > 0) it.seekTo(seekOnStart.toInt())
                it.start()
            }
            prepareAsync()
        }
    }

    fun onVideoPause() {
        val player = mediaPlayer ?: return
        if (player.isPlaying) {
            player.pause()
            pausedByUser = true
        }
    }

    fun onVideoResume() {
        if (pausedByUser) {
            pausedByUser = false
            mediaPlayer?.start()
        }
    }

    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
        pausedByUser = false
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        mediaPlayer?.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
        mediaPlayer?.setDisplay(null)
    }
}

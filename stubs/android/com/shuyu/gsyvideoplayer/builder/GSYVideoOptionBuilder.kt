// Small replacement for the GSYVideoPlayer library's option builder, for this project.
package com.shuyu.gsyvideoplayer.builder

import android.view.View
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class GSYVideoOptionBuilder {
    private var url: String? = null
    private var seekOnStart = 0L

    /**
     * Setters other than url and seek position ignore their value here; the library's builder
     * applies each one.
     */
    fun setThumbImageView(view: View) = this
    fun setUrl(url: String?) = apply { this.url = url }
    fun setVideoTitle(title: String?) = this
    fun setCacheWithPlay(b: Boolean) = this
    fun setSeekOnStart(ms: Long) = apply { seekOnStart = ms }
    fun setIsTouchWiget(b: Boolean) = this
    fun setRotateViewAuto(b: Boolean) = this
    fun setLockLand(b: Boolean) = this
    fun setShowFullAnimation(b: Boolean) = this
    fun setNeedLockFull(b: Boolean) = this
    fun setSeekRatio(r: Float) = this

    fun build(player: StandardGSYVideoPlayer) {
        player.setUp(url)
        player.setSeekOnStart(seekOnStart)
    }
}

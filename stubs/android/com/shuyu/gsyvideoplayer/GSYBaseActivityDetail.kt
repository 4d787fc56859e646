// Small replacement for the GSYVideoPlayer library's detail-activity base class, for this project.
package com.shuyu.gsyvideoplayer

import androidx.appcompat.app.AppCompatActivity
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

abstract class GSYBaseActivityDetail<T : StandardGSYVideoPlayer> : AppCompatActivity() {
    abstract fun getGSYVideoPlayer(): T

    abstract fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder

    abstract fun clickForFullScreen()

    abstract fun getDetailOrientationRotateAuto(): Boolean

    /**
     * Only applies the builder to the player; the library's version also sets up orientation
     * handling first.
     */
    open fun initVideoBuilderMode() {
        getGSYVideoOptionBuilder().build(getGSYVideoPlayer())
    }
}

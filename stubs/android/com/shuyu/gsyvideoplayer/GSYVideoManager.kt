// Small replacement for the GSYVideoPlayer library's player manager, for this project.
package com.shuyu.gsyvideoplayer

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class GSYVideoManager private constructor() {
    companion object {
        private val players = mutableSetOf<StandardGSYVideoPlayer>()

        fun register(player: StandardGSYVideoPlayer) {
            players.add(player)
        }

        fun releaseAllVideos() {
            players.toList().forEach { it.release() }
            players.clear()
        }
    }
}

package com.cysazo.done.model

import com.cysazo.done.R

/**
 * One lesson: type 3 is audio, any other type is video (as VideoPlayer reads it).
 */
data class PData(var title: String, var cover: Int, var url: String, var type: Int)

object PDataProvider {
    /**
     * Type 2 is video and type 3 is audio. The lessons test needs at least one of each.
     */
    fun getAllPData(): List<PData> = listOf(
        PData("英语口语入门", R.drawable.t1, "https://docs.example/media/lesson01.mp4", 2),
        PData("每日英语听力", R.drawable.t2, "https://docs.example/media/lesson02.mp3", 3),
        PData("英语演讲精选", R.drawable.t3, "https://docs.example/media/lesson03.mp4", 2),
        PData("英文歌曲欣赏", R.drawable.t4, "https://docs.example/media/lesson04.mp3", 3)
    )
}

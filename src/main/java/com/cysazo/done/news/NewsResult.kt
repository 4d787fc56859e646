/*
 * Holds one list of News, and equality and copy are derived from that list.
 */
package com.cysazo.done.news

data class NewsResult(
    var data: List<News>
)

package com.cysazo.done.news

/**
 * One news item: its title, date and the article's address.
 */
data class News(var title: String?, var date: String?, var url: String?)

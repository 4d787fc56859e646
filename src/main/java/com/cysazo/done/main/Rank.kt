/*
 * Holds one list row: a drawable resource id and its link string.
 */
package com.cysazo.done.main

data class Rank(

        var id: Int,

        // 链接
        var link: String)

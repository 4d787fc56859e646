/*
 * Holds the privacy page address that MineTest expects the privacy item to open.
 */
package com.cysazo.done.utils

object UrlConst {
    fun getAppPrivacy() = "https://docs.example/docs/privacy"
}

package com.cysazo.done.model

/**
 * A language the translate screen offers: its display name and the code sent to TransApi.
 */
data class LnInfo(var name: String, var code: String)

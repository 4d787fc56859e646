package com.cysazo.done.translate

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.net.URL
import java.net.URLEncoder

/**
 * Client of the general text translation API: the request carries q, from, to, appid, salt and
 * sign = md5(appid + q + salt + key), and tts=1 asks for audio links.
 */
class TransApi(private val appId: String, private val securityKey: String) {

    /**
     * Sends the request off the main thread and hands the answer to callback on the main thread.
     * A failed request or an error answer shows its message as a toast and does not call back.
     */
    fun getTransResult(query: String, from: String?, to: String?, callback: (TransResult) -> Unit) {
        Observable.fromCallable {
            // The salt is the current time in milliseconds, so each request carries a different
            // sign.
            val salt = System.currentTimeMillis().toString()
            // The sign is taken over the raw, unencoded query text; only the parameters below are
            // URL-encoded.
            val sign = EncryptUtils.encryptMD5ToString(appId + query + salt + securityKey).lowercase()
            // A null from or to is sent as an empty value.
            val params = listOf("q" to query, "from" to from, "to" to to, "appid" to appId,
                "salt" to salt, "sign" to sign, "tts" to "1")
                .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second ?: "", "UTF-8")}" }
            Gson().fromJson(URL("$TRANS_API_HOST?$params").readText(), TransResult::class.java)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An answer with an error code, or with no translated items, counts as a failure,
                // and callback is not called.
                if (it.error_code != null || it.trans_result.isNullOrEmpty()) {
                    ToastUtils.showShort("翻译失败：${it.error_code} ${it.error_msg}")
                } else {
                    callback(it)
                }
            }, {
                ToastUtils.showShort("翻译失败：${it.message}")
            })
    }

    companion object {
        /**
         * The service address; runs and tests point it at the stand-in service.
         */
        var TRANS_API_HOST = "https://fanyi-api.baidu.com/api/trans/vip/translate"
    }
}

/**
 * Gson fills these by field name, so the names must match the JSON keys of the answer.
 */
class TransResult(
    var trans_result: List<TransItem>,
    var error_code: String?,
    var error_msg: String?
)

class TransItem(var src: String?, var dst: String?, var src_tts: String?, var dst_tts: String?)

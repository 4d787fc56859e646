/*
 * Shows one image file whose path arrives as an intent extra, records it as a cache entry, and
 * lets the user save it to the gallery. onCreate sets up the top bar, loads the file with Glide,
 * calls cacheData and then wires the save button. The save button shows an interstitial ad,
 * inserts the image into MediaStore and asks the media scanner to index the file. As a
 * NativeExpressAdListener, the class renders the first loaded express ad and shows it as an
 * interaction ad once rendering succeeds.
 */
package com.cysazo.done.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.luck.picture.lib.tools.ToastUtils
import com.cysazo.done.R
import com.cysazo.done.act.BaseActivity
import com.cysazo.done.act.RefreshEvent
import com.cysazo.done.ad.AdSdk
import com.cysazo.done.model.CacheFile
import com.cysazo.done.model.CacheFileDao
import com.qmuiteam.qmui.widget.QMUITopBar

import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus

class PictureResultActivity : BaseActivity(), TTAdNative.NativeExpressAdListener {

    companion object {
        /**
         * Extra key under which callers pass the file path of the image to show.
         */
        const val IMG_PATH: String = "data:image_path"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pic_result)

        var backButton = findViewById<QMUITopBar>(com.multilingual.translate.R.id.top_bar).addLeftBackImageButton()
        backButton.setImageResource(R.drawable.back)
        backButton.setOnClickListener { finish() }

        findViewById<QMUITopBar>(com.multilingual.translate.R.id.top_bar).setTitle("图片预览")

        // The path extra is required; starting this activity without it throws a
        // NullPointerException here.
        var path = intent.getStringExtra(IMG_PATH)!!
        Glide.with(this).load(File(path)).into(findViewById<ImageView>(com.multilingual.translate.R.id.result_cover))

        cacheData(path)
        findViewById<TextView>(com.multilingual.translate.R.id.btn_save).setOnClickListener {
            // The toast is shown only once insertImage has run; a FileNotFoundException from it is
            // only logged.
            AdSdk.getInstance().showInterAd(this)

            try {
                MediaStore.Images.Media.insertImage(contentResolver, path, File(path).name, null)
                ToastUtils.s(this, "保存成功请在相册查看")
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            // The scan broadcast is sent whether or not insertImage succeeded.
            val uri = Uri.fromFile(File(path))
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
        }
    }

    /**
     * Adds a CacheFile record only when the "from" extra is missing or negative. With no extra,
     * getIntExtra returns -1 and the record is added, while from=0 skips it. The record holds the
     * path, the current time as yyyy-MM-dd HH:mm:ss and type 0, and a RefreshEvent then tells
     * subscribers to reload.
     */
    private fun cacheData(path: String) {
        if (intent.getIntExtra("from", -1) < 0) {
            var record = CacheFile()
            record.setFilePath(path)
            record.setTime(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
            record.setType(0)
            CacheFileDao(this).add(record)
            EventBus.getDefault().post(RefreshEvent())
        }
    }

    override fun onError(code: Int, message: String?) {

    }

    override fun onNativeExpressAdLoad(list: MutableList<TTNativeExpressAd>?) {
        // Only the first ad of a non-empty list is used; a null or empty list does nothing.
        if (list != null && list.size > 0) {
            var ad = list.get(0)
            ad.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                override fun onAdClicked(view: View, type: Int) {
                }

                override fun onAdShow(view: View, type: Int) {
                }

                override fun onRenderFail(view: View, msg: String, code: Int) {
                }

                // Showing is deferred to this callback, which follows the render() call below, so
                // an ad that fails to render is never shown.
                override fun onRenderSuccess(view: View, width: Float, height: Float) {
                    ad.showInteractionExpressAd(this@PictureResultActivity)
                }

                override fun onAdDismiss() {

                }
            })

            ad.render()
        }
    }
}

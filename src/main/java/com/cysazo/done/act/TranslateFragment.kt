/*
 * Lets the user type text, translate it between two chosen languages through TransApi, and play or
 * copy the result. The chosen languages are kept as display names in src and dist and turned into
 * codes through lngDataMap only when doTranslate sends the request. Each result's callback fills
 * the two result views and adds a row through CacheFileDao. It then posts RefreshEvent so the
 * history list can reload, and stores the audio sources that the voice buttons play. A click
 * counter on the translate button decides when a rewarded ad is shown.
 */
package com.cysazo.done.act

import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.multilingual.translate.R
import com.cysazo.done.ad.AdSdk
import com.cysazo.done.model.CacheFile
import com.cysazo.done.model.CacheFileDao
import com.cysazo.done.model.LnInfo
import com.cysazo.done.translate.TransApi
import com.qmuiteam.qmui.alpha.QMUIAlphaButton
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

import org.greenrobot.eventbus.EventBus

class TranslateFragment : Fragment() {

    /**
     * Built in onCreate from the fragment's context; doTranslate writes a history row only when
     * this is non-null.
     */
    private var cacheFileDao: CacheFileDao? = null
    /**
     * Number of translate clicks so far, read before being incremented in the button listener.
     */
    var cnt = 0
    var APP_ID = "YOUR_APP_ID"
    var SECURITY_KEY = "YOUR_SECURITY_KEY"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cacheFileDao = CacheFileDao(context)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.cysazo.done.R.layout.fm_translate_layout, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // doTranslate is called before the ad check, so the request goes out on every click, ad or
        // not.
        view.findViewById<QMUIAlphaButton>(R.id.btn_translate).setOnClickListener {
            doTranslate()
            // Rewarded ad whenever the count before this click is a positive multiple of five
            if (cnt > 0 && cnt % 5 == 0) {
                AdSdk.getInstance().showReward(activity)
            }
            // Incremented after the check, so the first reward comes on the sixth click (cnt is 5
            // before it), then the eleventh.
            cnt++
        }
        view.findViewById<TextView>(R.id.tv_src).setOnClickListener {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(activity);
            // The sheet leaves out the language currently chosen as target, so the picker cannot
            // set both sides to the same name.
            lngData.forEach {
                if (!TextUtils.equals(it.name, dist)) {
                    builder.addItem(it.name)
                }

            }
            builder.setOnSheetItemClickListener { dialog, itemView, position, tag ->
                dialog.dismiss();
                view.findViewById<TextView>(R.id.tv_src).text = tag
                // The item's tag becomes the new source name, which doTranslate later looks up in
                // lngDataMap.
                src = tag
            }
            builder.build().show();
        }
        view.findViewById<TextView>(R.id.tv_dist).setOnClickListener {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(activity);
            lngData.forEach {
                // Mirrors the source picker: the current source name is left out of the target
                // choices.
                if (!TextUtils.equals(it.name, src)) {
                    builder.addItem(it.name)
                }
            }

            builder.setOnSheetItemClickListener { dialog, itemView, position, tag ->
                dialog.dismiss();
                view.findViewById<TextView>(R.id.tv_dist).text = tag
                dist = tag
            }
            builder.build().show();
        }
        // Shows the default or kept names when the view is (re)created.
        view.findViewById<TextView>(R.id.tv_src).text = src
        view.findViewById<TextView>(R.id.tv_dist).text = dist

        AdSdk.getInstance().showBanner(activity, view.findViewById<FrameLayout>(R.id.ad_contianer))

       // Swaps only the names and labels; the text already shown in the result views is not
       // translated again.
       view.findViewById<ImageView>(R.id.switch_lng).setOnClickListener {
            val temp = src
            src = dist
            dist = temp
            view.findViewById<TextView>(R.id.tv_src).text = src
            view.findViewById<TextView>(R.id.tv_dist).text = dist
        }
        view.findViewById<TextView>(R.id.tv_from_result).setOnLongClickListener {
            ClipboardUtils.copyText(view.findViewById<TextView>(R.id.tv_from_result).text.toString())
            ToastUtils.showShort("复制成功！")
            true
        }
        view.findViewById<TextView>(R.id.tv_to_result).setOnLongClickListener {
            ClipboardUtils.copyText(view.findViewById<TextView>(R.id.tv_to_result).text.toString())
            ToastUtils.showShort("复制成功！")
            true
        }
        view.findViewById<ImageView>(R.id.iv_from_voice).setOnClickListener {
            // A fresh player per click, released in its completion listener; prepareAsync keeps
            // loading off the UI thread, and playback starts from the prepared callback.
            val player = MediaPlayer()
            player.setDataSource(srcTts)
            player.setOnPreparedListener {
                it?.start()
            }
            player.setOnCompletionListener { it.release() }
            player.prepareAsync()
        }
        view.findViewById<ImageView>(R.id.iv_to_voice).setOnClickListener {
            val player = MediaPlayer()
            // distTts is set only by a result whose dst_tts is non-empty, and the same result
            // makes this button visible.
            player.setDataSource(distTts)
            player.setOnPreparedListener {
                it?.start()
            }
            player.setOnCompletionListener { it.release() }
            player.prepareAsync()
        }
        view.findViewById<EditText>(R.id.et_input).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The check uses the untrimmed text, so input of only spaces still enables the
                // button, while doTranslate sends the trimmed text.
                view.findViewById<QMUIAlphaButton>(R.id.btn_translate).isEnabled = !TextUtils.isEmpty(s.toString())
            }

        })
    }
    /**
     * Audio sources from the latest result, or null when that result carried none; the voice
     * buttons pass them to MediaPlayer.
     */
    var distTts:String ?= null
    var srcTts:String ?= null
    /**
     * Display names, not codes; they must match keys of lngDataMap or the lookup in doTranslate
     * yields null.
     */
    var src = "中文"
    var dist = "英语"
    /**
     * Feeds the two bottom sheets, in this order; the names here are the same strings used as keys
     * in lngDataMap.
     */
    val lngData = mutableListOf(
        LnInfo("中文", "zh"),
        LnInfo("俄语", "ru"),
        LnInfo("英语", "en"),
        LnInfo("日语", "jp"),
        LnInfo("韩语", "kor"),
        LnInfo("法语", "fra"),
        LnInfo("德语", "de"),
        LnInfo("西班牙语", "spa"),
        LnInfo("葡萄牙语", "pt"),
        LnInfo("俄语", "ru"),
        LnInfo("越南语", "vie"),
        LnInfo("泰语\t", "th")
    )

    /**
     * Name-to-code lookup; a repeated key keeps a single entry, so each name maps to one code.
     */
    private val lngDataMap = mutableMapOf(
        Pair("中文", "zh"),
        Pair("俄语", "ru"),
        Pair("英语", "en"),
        Pair("日语", "jp"),
        Pair("韩语", "kor"),
        Pair("法语", "fra"),
        Pair("德语", "de"),
        Pair("西班牙语", "spa"),
        Pair("葡萄牙语", "pt"),
        Pair("俄语", "ru"),
        Pair("越南语", "vie"),
        Pair("泰语\t", "th")
    )

    /**
     * Sends the trimmed input with the source and target codes, and handles the reply in the
     * callback passed to getTransResult.
     */
    private fun doTranslate() {
        TransApi(APP_ID, SECURITY_KEY).getTransResult(view!!.findViewById<EditText>(R.id.et_input).text.toString().trim(),
            lngDataMap[src],
            lngDataMap[dist]) {
            // Only the first entry of trans_result is used.
            val trans_result = it
                .trans_result
                .get(0)
            view!!.findViewById<TextView>(R.id.tv_from_result).text = trans_result.src
            view!!.findViewById<TextView>(R.id.tv_to_result).text = trans_result.dst
            if (cacheFileDao != null) {
                // Stores the source text as name, the translation as result, the target audio
                // source as filePath and the current time as a formatted string.
                val cacheFile = CacheFile()
                cacheFile.name = trans_result.src
                cacheFile.result = trans_result.dst
                cacheFile.filePath = trans_result.dst_tts
                cacheFile.time = TimeUtils.millis2String(System.currentTimeMillis())
                cacheFileDao!!.add(cacheFile)
            }
            // Posted after the row is added, so the history list reloads with the new entry.
            EventBus.getDefault().post(RefreshEvent())
            // Each voice button is shown only when the matching audio source is non-empty, and its
            // field is cleared otherwise.
            if (TextUtils.isEmpty(trans_result.dst_tts)) {
                this.distTts = null
                view!!.findViewById<ImageView>(R.id.iv_to_voice).visibility =
                    View.GONE
            } else {
                view!!.findViewById<ImageView>(R.id.iv_to_voice).visibility =
                    View.VISIBLE
                this.distTts = trans_result.dst_tts
            }
            if (TextUtils.isEmpty(trans_result.src_tts)) {
                this.srcTts = null
                view!!.findViewById<ImageView>(R.id.iv_from_voice).visibility =
                    View.GONE
            } else {
                this.srcTts = trans_result.src_tts
                view!!.findViewById<ImageView>(R.id.iv_from_voice).visibility =
                    View.VISIBLE
            }
        }
    }
}

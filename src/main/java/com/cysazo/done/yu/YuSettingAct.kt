/*
 * Settings screen for the three SPUtils preferences HomeFragment reads: voice, tap mode and
 * floating text. The fields `voiceType` and `mode` hold the pending choices. initState first loads
 * them from storage and highlights the matching buttons. Button clicks then change the fields and
 * recolour the buttons: the selected one gets a white background with black text, and the others
 * turn grey. Save writes all three keys and closes the screen, and HomeFragment picks them up in
 * its next onResume.
 */
package com.cysazo.done.yu

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.cysazo.done.R
import com.cysazo.done.ad.AdSdk
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

class YuSettingAct : AppCompatActivity() {
    /**
     * The six voice buttons in order voice1 to voice6; selectVoice greys every entry before
     * highlighting one.
     */
    var voiceViewArr = mutableListOf<QMUIRoundButton>()

    /**
     * Preference keys shared with HomeFragment, which imports them.
     */
    companion object {
        const val VOICE_TYPE = "voice_type"
        const val DONE_MODE = "done_mode"
        const val FLOAT_MSG = "float_msg"
    }

    /**
     * Defaults match those HomeFragment uses when a key is absent, so an untouched install shows
     * the same choice on both screens.
     */
    var voiceType = "voice1"
    var mode = "hand"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_yu_setting)
        QMUIStatusBarHelper.translucent(this)

        // Cleared first so the list only ever holds the buttons of the current layout, six in all.
        voiceViewArr.clear()
        voiceViewArr.add(findViewById<QMUIRoundButton>(R.id.voice1))
        voiceViewArr.add(findViewById<QMUIRoundButton>(R.id.voice2))
        voiceViewArr.add(findViewById<QMUIRoundButton>(R.id.voice3))
        voiceViewArr.add(findViewById<QMUIRoundButton>(R.id.voice4))
        voiceViewArr.add(findViewById<QMUIRoundButton>(R.id.voice5))
        voiceViewArr.add(findViewById<QMUIRoundButton>(R.id.voice6))
        voiceViewArr.forEach {
            it.setOnClickListener {
                // Each button's tag must be a String such as "voice3"; another type throws
                // ClassCastException, and an unknown string sets voiceType without changing any
                // highlight.
                selectVoice(it.tag as String)
                AdSdk.getInstance().showInterAd(this)
            }
        }

        // Choosing manual mode writes DONE_MODE at once; choosing auto mode only changes the field
        // until save.
        findViewById<QMUIRoundButton>(R.id.mode1).setOnClickListener {
            mode = "hand"
            SPUtils.getInstance().put(DONE_MODE, "hand")
            findViewById<QMUIRoundButton>(R.id.mode1).setBgData(ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
            findViewById<QMUIRoundButton>(R.id.mode1).setTextColor(Color.parseColor("#000000"))

            findViewById<QMUIRoundButton>(R.id.mode2).setBgData(ColorStateList.valueOf(Color.parseColor("#817F7F")))
            findViewById<QMUIRoundButton>(R.id.mode2).setTextColor(Color.parseColor("#A0A0A0"))
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this.finish()
        }

        findViewById<QMUIRoundButton>(R.id.mode2).setOnClickListener {
            mode = "auto"
            findViewById<QMUIRoundButton>(R.id.mode2).setBgData(ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
            findViewById<QMUIRoundButton>(R.id.mode2).setTextColor(Color.parseColor("#000000"))

            findViewById<QMUIRoundButton>(R.id.mode1).setBgData(ColorStateList.valueOf(Color.parseColor("#817F7F")))
            findViewById<QMUIRoundButton>(R.id.mode1).setTextColor(Color.parseColor("#A0A0A0"))
        }

        findViewById<QMUIRoundButton>(R.id.btn_save).setOnClickListener {
            AdSdk.getInstance().showReward(this)
            // Whitespace-only text counts as blank; the save then stops with a toast, nothing is
            // written and the screen stays open. The reward ad call above runs either way.
            if (findViewById<EditText>(R.id.tv_tip).text.trim().isBlank()) {
                ToastUtils.showShort("悬浮文字不能为空")
                return@setOnClickListener
            }
            // All three values are written together, so leaving by the back arrow discards voice
            // and auto-mode choices made here.
            SPUtils.getInstance().put(DONE_MODE, mode)
            SPUtils.getInstance().put(FLOAT_MSG, findViewById<EditText>(R.id.tv_tip).text.toString())
            SPUtils.getInstance().put(VOICE_TYPE, voiceType)
            this.finish()
        }
        initState()
    }

    private fun initState() {
        // Stored values override the field defaults, and the text box is filled from storage
        // before any edit.
        mode = SPUtils.getInstance().getString(DONE_MODE, "hand")
        findViewById<EditText>(R.id.tv_tip).setText(SPUtils.getInstance().getString(FLOAT_MSG, "功德+1"))
        voiceType = SPUtils.getInstance().getString(VOICE_TYPE, "voice1")
        // A stored mode other than "hand" or "auto" matches neither branch and leaves both mode
        // buttons in their layout colours.
        if (mode == "hand") {
            findViewById<QMUIRoundButton>(R.id.mode1).setBgData(ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
            findViewById<QMUIRoundButton>(R.id.mode1).setTextColor(Color.parseColor("#000000"))

            findViewById<QMUIRoundButton>(R.id.mode2).setBgData(ColorStateList.valueOf(Color.parseColor("#817F7F")))
            findViewById<QMUIRoundButton>(R.id.mode2).setTextColor(Color.parseColor("#A0A0A0"))
        }
        if (mode == "auto") {
            findViewById<QMUIRoundButton>(R.id.mode2).setBgData(ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
            findViewById<QMUIRoundButton>(R.id.mode2).setTextColor(Color.parseColor("#000000"))

            findViewById<QMUIRoundButton>(R.id.mode1).setBgData(ColorStateList.valueOf(Color.parseColor("#817F7F")))
            findViewById<QMUIRoundButton>(R.id.mode1).setTextColor(Color.parseColor("#A0A0A0"))
        }
        // Highlights the saved voice; it also re-assigns voiceType to the same value.
        selectVoice(voiceType)
    }

    /**
     * Records the choice even for unknown strings, then for a known one greys all six buttons and
     * highlights one. E.g. "voice3" sets every button to a grey background with grey text, then
     * gives voice3 a white background and black text.
     */
    private fun selectVoice(s: String) {
        voiceType = s
        when (s) {
            "voice1" -> {
                voiceViewArr.forEach {
                    it.setBgData(ColorStateList.valueOf(Color.parseColor("#817F7F")))
                    it.setTextColor(Color.parseColor("#A0A0A0"))
                }
                findViewById<QMUIRoundButton>(R.id.voice1).setBgData(ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
                findViewById<QMUIRoundButton>(R.id.voice1).setTextColor(Color.parseColor("#000000"))
            }
            "voice2" -> {
                voiceViewArr.forEach {
                    it.setBgData(ColorStateList.valueOf(Color.parseColor("#817F7F")))
                    it.setTextColor(Color.parseColor("#A0A0A0"))
                }
                findViewById<QMUIRoundButton>(R.id.voice2).setBgData(ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
                findViewById<QMUIRoundButton>(R.id.voice2).setTextColor(Color.parseColor("#000000"))
            }
            "voice3" -> {
                voiceViewArr.forEach {
                    it.setBgData(ColorStateList.valueOf(Color.parseColor("#817F7F")))
                    it.setTextColor(Color.parseColor("#A0A0A0"))
                }
                findViewById<QMUIRoundButton>(R.id.voice3).setBgData(ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
                findViewById<QMUIRoundButton>(R.id.voice3).setTextColor(Color.parseColor("#000000"))
            }
            "voice4" -> {
                voiceViewArr.forEach {
                    it.setBgData(ColorStateList.valueOf(Color.parseColor("#817F7F")))
                    it.setTextColor(Color.parseColor("#A0A0A0"))
                }
                findViewById<QMUIRoundButton>(R.id.voice4).setBgData(ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
                findViewById<QMUIRoundButton>(R.id.voice4).setTextColor(Color.parseColor("#000000"))
            }
            "voice5" -> {
                voiceViewArr.forEach {
                    it.setBgData(ColorStateList.valueOf(Color.parseColor("#817F7F")))
                    it.setTextColor(Color.parseColor("#A0A0A0"))
                }
                findViewById<QMUIRoundButton>(R.id.voice5).setBgData(ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
                findViewById<QMUIRoundButton>(R.id.voice5).setTextColor(Color.parseColor("#000000"))
            }
            "voice6" -> {
                voiceViewArr.forEach {
                    it.setBgData(ColorStateList.valueOf(Color.parseColor("#817F7F")))
                    it.setTextColor(Color.parseColor("#A0A0A0"))
                }
                findViewById<QMUIRoundButton>(R.id.voice6).setBgData(ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
                findViewById<QMUIRoundButton>(R.id.voice6).setTextColor(Color.parseColor("#000000"))
            }
        }
    }

}

/*
 * Takes feedback text and passes it to a chooser as a plain-text ACTION_SEND, then closes. Blank
 * input only shows a toast and keeps the screen open.
 */
package com.cysazo.done.act

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.cysazo.done.R

/**
 * Takes the user's feedback and hands it on to another app with ACTION_SEND.
 */
class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_feedback)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // The text is trimmed, so input of only spaces counts as empty; MineTest enters " 好用 "
            // and expects "好用" to be sent.
            val text = findViewById<EditText>(R.id.et_feedback).text.toString().trim()
            if (text.isEmpty()) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val intent = Intent(Intent.ACTION_SEND)
            intent.setType("text/plain")
            intent.putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(intent, "意见反馈"))
            // The screen finishes right after the chooser starts, whether or not the user then
            // picks a target.
            finish()
        }
    }
}

/*
 * Puts the app name from string resources and the installed package's versionName, after a fixed
 * label, on the about screen. The back icon only finishes the activity; MineTest expects "版本 1.0"
 * here.
 */
package com.cysazo.done.act

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.cysazo.done.R

/**
 * Shows the app's name and the version name of its package.
 */
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_about)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_app_name).text = getString(R.string.app_name)
        findViewById<TextView>(R.id.tv_version).text =
            "版本 " + packageManager.getPackageInfo(packageName, 0).versionName
    }
}

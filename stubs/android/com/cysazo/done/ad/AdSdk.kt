// Plain stand-in for the app's ad service, for this project: shows no ad, every call is a no-op.
package com.cysazo.done.ad

import android.app.Activity
import android.widget.FrameLayout

class AdSdk private constructor() {
    companion object {
        private val instance = AdSdk()

        fun getInstance(): AdSdk = instance
    }

    fun showNewInter(activity: Activity?) {}

    fun showInterAd(activity: Activity?) {}

    fun showReward(activity: Activity?) {}

    fun showBanner(activity: Activity?, container: FrameLayout?) {}
}

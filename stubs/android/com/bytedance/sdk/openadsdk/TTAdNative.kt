// Stand-in for the Pangle (bytedance openadsdk) TTAdNative interface, for this project.
package com.bytedance.sdk.openadsdk

interface TTAdNative {
    interface NativeExpressAdListener {
        fun onError(code: Int, message: String?)
        fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?)
    }
}

/*
 * Shows one web page, loaded from a URL or from an HTML string according to the launching Intent.
 * Its WebViewClient sends non-http(s) links to other apps through ACTION_VIEW Intents, and the
 * download listener does the same with downloads. After each finished page it injects a script
 * that hides comments, buttons, header, footer and one download link, repeats it at 1.3, 1.4, 1.5
 * and 2 seconds, and hides the loading overlay at 0.6 s. All these timers live in one
 * CompositeDisposable that onDestroy disposes. As an express-ad listener, it renders the first ad
 * delivered and shows it once rendered.
 */
package com.cysazo.done.act

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.luck.picture.lib.tools.ToastUtils
import com.cysazo.done.R
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.act_web.*
import java.util.concurrent.TimeUnit

open class WebPage : BaseActivity(), TTAdNative.NativeExpressAdListener {
    /**
     * Either the page URL or, when isData is true, the HTML markup itself.
     */
    private var link : String? = null
    private var title : String? = null
    /**
     * Chooses loadDataWithBaseURL over loadUrl in initView, and is false when the extra is absent.
     */
    private var isData : Boolean = false
    /**
     * Collects every page-finished timer so that onDestroy cancels them together. It is never
     * cleared, so each finished page adds five more.
     */
    private val timers = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_web)
        // The call is static and turns on remote debugging for every WebView in the app process,
        // not just this one.
        WebView.setWebContentsDebuggingEnabled(true)

        title = intent.getStringExtra(TITLE)
        link = intent.getStringExtra(LINK)
        isData = intent.getBooleanExtra(IS_DATA, false)

        // initTopBar and initView read title, link and isData, so the extras must be read first.
        initTopBar()
        initView()
    }

    private fun initTopBar() {
        findViewById<ImageView>(R.id.close).setOnClickListener { finish() }
        // Back steps through the WebView history first and closes the screen only when no history
        // is left.
        findViewById<ImageView>(R.id.back).setOnClickListener { if (web.canGoBack()) web.goBack() else finish() }
        // The title comes from the Intent and may be null, which leaves the text empty.
        findViewById<TextView>(R.id.page_title).text = title
    }

    private fun initView() {
        web.apply {
            // JavaScript must be on for the hiding scripts, which are injected as javascript:
            // URLs, to execute.
            settings.javaScriptEnabled = true
            webViewClient = object : QMUIWebViewClient(true, true) {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // With no URL to inspect, returning false lets the WebView load the request as
                    // usual.
                    request?.url ?: return false

                    // non-http schemes are handed to an installed app
                    if (!request?.url.toString().startsWith("http://") &&
                        !request?.url.toString().startsWith("https://")) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, request?.url)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            // Clearing component and selector leaves resolution to the URL's
                            // scheme and the browsable category, so the Intent cannot target a
                            // named component.
                            intent.component = null
                            intent.selector = null
                            startActivity(intent)
                        } catch (e: Exception) {
                            ToastUtils.s(this@WebPage, "手机没有安装印象笔记！")
                        }
                        return true
                    }

                    // http and https links follow the parent QMUIWebViewClient's handling.
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    super.onPageFinished(view, url)
                    // hide comments, buttons, header, footer and download links of the page
                    view?.loadUrl("javascript:" + "(function(){\n" +
                            "var mcs=document.getElementsByClassName('mobile-comment')[0];if(mcs){mcs.style.display='none'}\n" +
                            "var commetList =document.getElementById('rel_news');if(commetList){commetList.style.display='none'};\n" +
                            "var commetList =document.getElementById('QIHOO360COMMENT');if(commetList){commetList.style.display='none'};\n" +
                            "var commet =document.getElementById('QIHOO360COMMENTF');if(commet){commet.style.display='none'};\n" +
                            "var btns =document.getElementsByTagName('Button'); for(var i=0;i<btns.length;i++){btns[i].style.display='none'};\n" +
                            "var as =document.getElementsByTagName('a'); for(var i=0;i<as.length;i++){ if(as[i].href=='https://www.yinxiang.com/download/') as[i].style.display='none'};\n" +
                            "var mheader=document.getElementsByTagName('header')[0];if(mheader){mheader.style.display='none'}\n" +
                            "var mfooter=document.getElementsByClassName('sc-jWBwVP eBgsec')[0];if(mfooter){mfooter.style.display='none'}\n" +
                            "})()")

                    // The loading overlay is hidden 600 ms after each finished page. observeOn
                    // moves the work to the main thread because Observable.timer emits on a
                    // background scheduler.
                    timers.add(Observable.timer(600, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            this@WebPage.findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
                        })
                    // run the same script again for content the page adds later
                    timers.add(Observable.timer(1300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe{
                            // Every statement checks that its element exists first, so rerunning
                            // the script on a page that is already processed changes nothing
                            // further.
                            view?.loadUrl("javascript:" + "(function(){\n" +
                                    "var mcs=document.getElementsByClassName('mobile-comment')[0];if(mcs){mcs.style.display='none'}\n" +
                                    "var commetList =document.getElementById('rel_news');if(commetList){commetList.style.display='none'};\n" +
                                    "var commetList =document.getElementById('QIHOO360COMMENT');if(commetList){commetList.style.display='none'};\n" +
                                    "var commet =document.getElementById('QIHOO360COMMENTF');if(commet){commet.style.display='none'};\n" +
                                    "var btns =document.getElementsByTagName('Button'); for(var i=0;i<btns.length;i++){btns[i].style.display='none'};\n" +
                                    "var as =document.getElementsByTagName('a'); for(var i=0;i<as.length;i++){ if(as[i].href=='https://www.yinxiang.com/download/') as[i].style.display='none'};\n" +
                                    "var mheader=document.getElementsByTagName('header')[0];if(mheader){mheader.style.display='none'}\n" +
                                    "var mfooter=document.getElementsByClassName('sc-jWBwVP eBgsec')[0];if(mfooter){mfooter.style.display='none'}\n" +
                                    "})()")
                        })
                    // This pass and the ones at 1500 and 2000 ms repeat the 1300 ms script
                    // unchanged. Only the delay differs, which gives four retries within two
                    // seconds of the page finishing.
                    timers.add(Observable.timer(1400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe{
                            view?.loadUrl("javascript:" + "(function(){\n" +
                                    "var mcs=document.getElementsByClassName('mobile-comment')[0];if(mcs){mcs.style.display='none'}\n" +
                                    "var commetList =document.getElementById('rel_news');if(commetList){commetList.style.display='none'};\n" +
                                    "var commetList =document.getElementById('QIHOO360COMMENT');if(commetList){commetList.style.display='none'};\n" +
                                    "var commet =document.getElementById('QIHOO360COMMENTF');if(commet){commet.style.display='none'};\n" +
                                    "var btns =document.getElementsByTagName('Button'); for(var i=0;i<btns.length;i++){btns[i].style.display='none'};\n" +
                                    "var as =document.getElementsByTagName('a'); for(var i=0;i<as.length;i++){ if(as[i].href=='https://www.yinxiang.com/download/') as[i].style.display='none'};\n" +
                                    "var mheader=document.getElementsByTagName('header')[0];if(mheader){mheader.style.display='none'}\n" +
                                    "var mfooter=document.getElementsByClassName('sc-jWBwVP eBgsec')[0];if(mfooter){mfooter.style.display='none'}\n" +
                                    "})()")
                        })
                    timers.add(Observable.timer(1500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe{
                            view?.loadUrl("javascript:" + "(function(){\n" +
                                    "var mcs=document.getElementsByClassName('mobile-comment')[0];if(mcs){mcs.style.display='none'}\n" +
                                    "var commetList =document.getElementById('rel_news');if(commetList){commetList.style.display='none'};\n" +
                                    "var commetList =document.getElementById('QIHOO360COMMENT');if(commetList){commetList.style.display='none'};\n" +
                                    "var commet =document.getElementById('QIHOO360COMMENTF');if(commet){commet.style.display='none'};\n" +
                                    "var btns =document.getElementsByTagName('Button'); for(var i=0;i<btns.length;i++){btns[i].style.display='none'};\n" +
                                    "var as =document.getElementsByTagName('a'); for(var i=0;i<as.length;i++){ if(as[i].href=='https://www.yinxiang.com/download/') as[i].style.display='none'};\n" +
                                    "var mheader=document.getElementsByTagName('header')[0];if(mheader){mheader.style.display='none'}\n" +
                                    "var mfooter=document.getElementsByClassName('sc-jWBwVP eBgsec')[0];if(mfooter){mfooter.style.display='none'}\n" +
                                    "})()")
                        })
                    // Last pass, 2000 ms after the page finished; elements the page adds after
                    // that stay visible.
                    timers.add(Observable.timer(2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe{
                            view?.loadUrl("javascript:" + "(function(){\n" +
                                    "var mcs=document.getElementsByClassName('mobile-comment')[0];if(mcs){mcs.style.display='none'}\n" +
                                    "var commetList =document.getElementById('rel_news');if(commetList){commetList.style.display='none'};\n" +
                                    "var commetList =document.getElementById('QIHOO360COMMENT');if(commetList){commetList.style.display='none'};\n" +
                                    "var commet =document.getElementById('QIHOO360COMMENTF');if(commet){commet.style.display='none'};\n" +
                                    "var btns =document.getElementsByTagName('Button'); for(var i=0;i<btns.length;i++){btns[i].style.display='none'};\n" +
                                    "var as =document.getElementsByTagName('a'); for(var i=0;i<as.length;i++){ if(as[i].href=='https://www.yinxiang.com/download/') as[i].style.display='none'};\n" +
                                    "var mheader=document.getElementsByTagName('header')[0];if(mheader){mheader.style.display='none'}\n" +
                                    "var mfooter=document.getElementsByClassName('sc-jWBwVP eBgsec')[0];if(mfooter){mfooter.style.display='none'}\n" +
                                    "})()")
                        })
                }
            }

            // Downloads leave the WebView: the URL goes to whichever app handles ACTION_VIEW for
            // it, and the user agent, content disposition, MIME type and length are ignored.
            setDownloadListener { url, _, _, _, _ ->
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = uri
                startActivity(intent)
            }
            webChromeClient = WebChromeClient()

            // A null base URL makes the markup's relative links resolve against about:blank. Both
            // branches need a non-null link, or the !! throws.
            if (isData) loadDataWithBaseURL(null, link!!, "text/html", "UTF-8", null)
            else loadUrl(link!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Timers still pending from the last finished page would touch the closed screen.
        timers.dispose()
    }

    /**
     * Ad load errors are ignored, so no ad appears.
     */
    override fun onError(code: Int, message: String?) {

    }

    /**
     * Showing is deferred: render() at the end starts rendering, and only onRenderSuccess puts the
     * ad on screen.
     */
    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        // Parsed as (size ?: 0) > 0, so a null or empty list gives a null ad and the whole block
        // is skipped.
        val ad = if (ads?.size?: 0 > 0) ads?.get(0) else null
        ad?.run {
            this.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                override fun onAdClicked(view: View, type: Int) {

                }

                override fun onAdShow(view: View, type: Int) {

                }

                // A failed render only means the ad is not shown; nothing retries.
                override fun onRenderFail(view: View, msg: String, code: Int) {

                }

                override fun onRenderSuccess(view: View, width: Float, height: Float) {
                    ad.showInteractionExpressAd(this@WebPage)
                }

                override fun onAdDismiss() {

                }
            })
            // The rendering result arrives later in onRenderSuccess or onRenderFail.
            this.render()
        }
    }

    /**
     * Intent extra keys: callers set TITLE and LINK as Strings and IS_DATA as a Boolean.
     */
    companion object {
        const val TITLE = "data:title"
        const val LINK = "data:link"
        const val IS_DATA = "data:is_data"
    }
}

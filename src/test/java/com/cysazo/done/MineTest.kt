/*
 * Tests the mine tab and the screens it opens: about, feedback, privacy, update and share. It also
 * tests WebPage's back, close and custom-scheme handling, and the picture result screen that
 * stores a record and saves an image. The helpers click views, read text, capture the latest toast
 * and build activities.
 */
package com.cysazo.done

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.cysazo.done.act.AboutActivity
import com.cysazo.done.act.FeedbackActivity
import com.cysazo.done.act.MainActivity
import com.cysazo.done.act.RefreshEvent
import com.cysazo.done.act.WebPage
import com.cysazo.done.main.MineFragment
import com.cysazo.done.main.PictureResultActivity
import com.cysazo.done.model.CacheFileDao
import com.cysazo.done.utils.UrlConst
import com.luck.picture.lib.tools.ToastUtils
import com.qmuiteam.qmui.widget.QMUITopBar
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

// ToastUtils drops toasts < 1.5 s apart
private fun toast(a: () -> Any): String? {
    // Clears the time of the last toast through reflection before running the action, so the toast
    // it shows is captured.
    ToastUtils::class.java.getDeclaredField("lastToastTime").apply { isAccessible = true }.set(null, 0L)
    a()
    return ShadowToast.getTextOfLatestToast()
}

private inline fun <reified T : Activity> start(i: Intent = Intent()) = Robolectric.buildActivity(T::class.java, i).setup().get()

@RunWith(RobolectricTestRunner::class)
class MineTest {
    var posts = 0

    // EventBus calls this for each RefreshEvent while this test object is registered, and posts
    // counts the calls.
    @Subscribe
    fun on(e: RefreshEvent) { posts++ }

    // Returns the EXTRA_TEXT of the wrapped intent only when the outer intent is a chooser and the
    // inner one is ACTION_SEND, and null otherwise. A missing EXTRA_INTENT throws.
    fun sent(i: Intent) = i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        .takeIf { i.action == Intent.ACTION_CHOOSER && it.action == Intent.ACTION_SEND }?.getStringExtra(Intent.EXTRA_TEXT)

    @Test
    fun mine() {
        resetDb()
        val main = start<MainActivity>().apply { setPos(2) }
        idle()
        val view = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        assertTrue(view.findText("手机木鱼") != null)
        // Clicks a view of the mine fragment and takes the activity it started, which is null if
        // none was started.
        fun open(id: Int) = view.findViewById<View>(id).performClick().let { shadowOf(main).nextStartedActivity }
        fun opens(id: Int, c: Class<*>) = open(id).apply { assertEquals(c.name, component!!.className) }
        opens(R.id.item_about, AboutActivity::class.java)
        opens(R.id.item_feedback, FeedbackActivity::class.java)
        val page = opens(R.id.item_privacy, WebPage::class.java)
        assertEquals("用户协议与隐私与政策" + UrlConst.getAppPrivacy(), page.run { getStringExtra(WebPage.TITLE) + getStringExtra(WebPage.LINK) })
        // The update item starts no activity. It shows a dialog that closes with the
        // latest-version toast within 500 ms of main-looper time.
        open(R.id.item_update)
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        assertEquals("当前为最新版本", toast { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) })
        assertFalse(d.isShowing)
        assertEquals("应用市场搜索《手机木鱼》下载体验", sent(open(R.id.item_share)))
        val about = start<AboutActivity>()
        assertEquals("手机木鱼", about.text(R.id.tv_app_name))
        // The version comes from the package's versionName, which is 1.0 in the test build.
        assertEquals("版本 1.0", about.text(R.id.tv_version))
        val fb = start<FeedbackActivity>()
        assertEquals("请输入反馈内容", toast { fb.click(R.id.btn_submit) })
        assertFalse(fb.isFinishing)
        fb.findViewById<TextView>(R.id.et_feedback).text = " 好用 "
        fb.click(R.id.btn_submit)
        // The surrounding spaces are trimmed before sending.
        assertEquals("好用", sent(shadowOf(fb).nextStartedActivity))
        assertTrue(fb.isFinishing)
    }

    @Test
    fun webPage() {
        val page = start<WebPage>(Intent().putExtra(WebPage.TITLE, "T").putExtra(WebPage.LINK, "http://a"))
        val view = page.findViewById<WebView>(R.id.web)
        val sw = shadowOf(view)
        val c = sw.webViewClient
        assertEquals("T", page.text(R.id.page_title))
        assertEquals("http://a", sw.lastLoadedUrl)
        // A dynamic proxy whose every method returns the custom-scheme Uri, so the request's
        // getUrl yields it.
        val req = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse("evernote://x") } as WebResourceRequest
        // A non-web scheme is handled by the page itself, which starts ACTION_VIEW on the Uri and
        // returns true.
        assertTrue(c.shouldOverrideUrlLoading(view, req))
        assertEquals(Intent.ACTION_VIEW + "evernote://x", shadowOf(page).nextStartedActivity.run { action + dataString })
        // checkActivities(true) makes startActivity fail when no activity matches, so the same
        // link now takes the not-installed toast path.
        shadowOf(page.application).checkActivities(true)
        assertEquals("手机没有安装印象笔记！", toast { assertTrue(c.shouldOverrideUrlLoading(view, req)) })
        c.onPageFinished(view, "")
        // The loading layout may be hidden after a delay, so the check polls with waitFor.
        assertTrue(waitFor { page.findViewById<View>(R.id.loading_layout).visibility == View.GONE })
        sw.setCanGoBack(true)
        // While the WebView has history, back goes back inside it instead of finishing.
        page.click(R.id.back)
        assertEquals(1, sw.goBackInvocations)
        assertFalse(page.isFinishing)
        page.click(R.id.close)
        assertTrue(page.isFinishing)
        // IS_DATA makes WebPage load LINK as HTML content through loadDataWithBaseURL rather than
        // as an address.
        val html = start<WebPage>(Intent().putExtra(WebPage.LINK, "<p>x</p>").putExtra(WebPage.IS_DATA, true))
        assertEquals("<p>x</p>", shadowOf(html.findViewById<WebView>(R.id.web)).lastLoadDataWithBaseURL.data)
        html.click(R.id.back)
        assertTrue(html.isFinishing)
    }

    // Native graphics make the PNG really encode and decode into a drawable.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun pictureResult() {
        resetDb()
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "p.png")
        file.outputStream().use { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, it) }
        fun open(i: Intent) = start<PictureResultActivity>(i.putExtra(PictureResultActivity.IMG_PATH, file.path))
        val bus = EventBus.getDefault()
        bus.register(this)
        val page = open(Intent())
        // The page is opened twice, once without a from extra and once with from 0. The one stored
        // row and posts of 1 show that only one of the two openings records the picture and posts
        // a refresh.
        open(Intent().putExtra("from", 0))
        bus.unregister(this)
        val rec = CacheFileDao(app).queryForAll()!!.single().run { "$posts $type $filePath ${time.length}" }
        // type 0 marks the picture record, and its time value must be 19 characters long.
        assertEquals("1 0 ${file.path} 19", rec)
        assertEquals("图片预览", page.findViewById<QMUITopBar>(R.id.top_bar).titleView!!.text.toString())
        assertTrue(waitFor { page.findViewById<ImageView>(R.id.result_cover).drawable != null })
        assertEquals("保存成功请在相册查看", toast { page.click(R.id.btn_save) })
        // Saving inserts one MediaStore row named after the file and broadcasts a media scan of
        // the file's Uri.
        assertEquals("p.png", shadowOf(app.contentResolver).insertStatements.single().contentValues.getAsString("_display_name"))
        assertEquals(Uri.fromFile(file), shadowOf(app).broadcastIntents.single { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.data)
        page.click(R.id.qmui_topbar_item_left_back)
        assertTrue(page.isFinishing)
    }
}

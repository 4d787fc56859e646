/*
 * Runs a profile screen whose icons each start one action: opening the about, privacy or feedback
 * page, clearing cached file records, showing an update message, or sharing a text. onViewCreated
 * calls initView after the layout is inflated, and initView attaches every listener. Clearing the
 * cache runs its SQL at once. After 500 ms it hides the loading tip and posts a RefreshEvent on
 * the default EventBus so subscribers can reload the emptied data.
 */
package com.cysazo.done.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.j256.ormlite.dao.Dao
import com.cysazo.done.R
import com.cysazo.done.act.AboutActivity
import com.cysazo.done.act.FeedbackActivity
import com.cysazo.done.act.RefreshEvent
import com.cysazo.done.act.WebPage
import com.cysazo.done.model.CacheFile
import com.cysazo.done.model.DatabaseHelp
import com.cysazo.done.utils.UrlConst
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import org.greenrobot.eventbus.EventBus

class MineFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    /**
     * Every lookup goes through view with !!, so this must run only after onCreateView has
     * returned a view. A missing view or id throws a NullPointerException.
     */
    private fun initView() {

        view?.findViewById<TextView>(com.multilingual.translate.R.id.tv_app_name)!!.text = "手机木鱼"

        // Each activity here is started with the hosting activity as the Intent context.
        view?.findViewById<ImageView>(com.multilingual.translate.R.id.item_about)!!.setOnClickListener {
            startActivity(Intent(activity, AboutActivity::class.java))
        }

        // The page title and link are passed under WebPage's own extra keys.
        view?.findViewById<ImageView>(com.multilingual.translate.R.id.item_privacy)!!.setOnClickListener {
            var intent = Intent(activity, WebPage::class.java)
            intent.putExtra(WebPage.TITLE, "用户协议与隐私与政策")
            intent.putExtra(WebPage.LINK, UrlConst.getAppPrivacy())
            startActivity(intent)
        }

        view?.findViewById<ImageView>(com.multilingual.translate.R.id.item_feedback)!!.setOnClickListener {
            startActivity(Intent(activity, FeedbackActivity::class.java))
        }

        view?.findViewById<ImageView>(com.multilingual.translate.R.id.item_clean)!!.setOnClickListener {
            var tipDialog = QMUITipDialog.Builder(activity)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("清理中...")
                    .create()
            tipDialog.show()

            // The DAO comes from DatabaseHelp's helper for this context. Each queryRaw result is
            // closed right away because no rows are read from it.
            var dao: Dao<CacheFile, *> = DatabaseHelp.getHelp(context).getDao(CacheFile::class.java)
            dao.queryRaw("delete from cache_file_info").close()
            // reset the autoincrement counter of the cleared table
            dao.queryRaw("update sqlite_sequence SET seq = 0 where name ='cache_file_info'").close()

            // Handler() binds to the calling thread's looper, the main thread here, so the
            // callback runs on the UI thread. The SQL above has already finished by then, so the
            // 500 ms only keeps the tip on screen.
            Handler().postDelayed(
                    {
                        tipDialog.dismiss()
                        Toast.makeText(activity, "清理成功", Toast.LENGTH_LONG).show()

                        // Posted from the delayed callback, 500 ms after the table was emptied, so
                        // subscribers that reload then see no records.
                        EventBus.getDefault().post(RefreshEvent())
                    },
                    500)
        }

        // The tip shows for 500 ms and is then replaced by a fixed message; this listener queries
        // no version source.
        view?.findViewById<ImageView>(com.multilingual.translate.R.id.item_update)!!.setOnClickListener {
            var tipDialog = QMUITipDialog.Builder(activity)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("检查中...")
                    .create()
            tipDialog.show()

            Handler().postDelayed(
                    {
                        tipDialog.dismiss()
                        Toast.makeText(activity, "当前为最新版本", Toast.LENGTH_LONG).show()
                    },
                    500
            )
        }

        // createChooser makes the system show an app picker for this plain-text message each time,
        // instead of using a remembered default app.
        view?.findViewById<ImageView>(com.multilingual.translate.R.id.item_share)!!.setOnClickListener {
            var intent = Intent()
            intent.setAction(Intent.ACTION_SEND)
            intent.setType("text/plain")
            intent.putExtra(Intent.EXTRA_TEXT, "应用市场搜索《手机木鱼》下载体验")
            startActivity(Intent.createChooser(intent, "应用分享"))
        }
    }
}

/*
 * Binds one CacheFile to a history row that shows its count and time, and lets a long press delete
 * the record after confirmation. Deletion goes through CacheFileDao and then posts a RefreshEvent
 * on the default EventBus. The holder never touches the adapter, so the list only changes if a
 * subscriber reloads it.
 */
package com.cysazo.done.act

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.cysazo.done.model.CacheFile
import com.cysazo.done.model.CacheFileDao
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import kotlinx.android.synthetic.main.item_record_history.view.*

import org.greenrobot.eventbus.EventBus

class RecordHolder(var view: View) : RecyclerView.ViewHolder(view) {
    fun setData(file: CacheFile?) {
        view.tv_file_result.text = "您今日累计+${file?.count}因果"
        view.tv_time.text = file?.time
        // Set again on every bind, so a recycled row deletes the file it currently shows;
        // returning true consumes the long press.
        view.setOnLongClickListener {
            val builder = QMUIDialog.MessageDialogBuilder(view.context)
            builder.setMessage("是否删除这条记录？")
            builder.addAction("取消") { dialog, _ -> dialog.dismiss() }
            builder.addAction("删除") { dialog, _ ->
                CacheFileDao(view.context).delete(file)
                EventBus.getDefault().post(RefreshEvent())
                dialog.dismiss()
            }
            builder.create().show()

            true
        }
    }
}

// Small replacement for the KsgLikeView floating-like view library, for this project.
package com.kaisengao.likeview.like

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class KsgLikeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val images = mutableListOf<Int>()
    private var next = 0
    private var msg: String? = null

    fun addLikeImage(resId: Int) {
        images.add(resId)
    }

    fun setMsg(msg: String?) {
        this.msg = msg
    }

    fun addFavor() {
        val child = TextView(context).apply {
            text = msg ?: ""
            gravity = Gravity.CENTER_VERTICAL
            compoundDrawablePadding = 8
            if (images.isNotEmpty()) {
                setCompoundDrawablesWithIntrinsicBounds(images[next++ % images.size], 0, 0, 0)
            }
        }
        val wrap = FrameLayout.LayoutParams.WRAP_CONTENT
        addView(child, FrameLayout.LayoutParams(wrap, wrap, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        val distance = if (height > 0) height * 0.8f else 300f
        child.animate()
            .translationY(-distance)
            .alpha(0f)
            .setDuration(1500)
            .withEndAction { removeView(child) }
            .start()
    }
}

package com.cysazo.done

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cysazo.done.model.DatabaseHelp

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs what the main looper has due now. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets background work (Rx io threads, stand-in servers) finish and its results reach the main looper. */
fun waitFor(done: () -> Boolean): Boolean {
    // At most 250 tries 20 ms apart, about 5 s, before giving up with false.
    repeat(250) {
        // Run posted work before each check, so results handed to the main looper are applied.
        idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** The first view under this one whose text is exactly [text]. */
fun View.findText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    // Children are searched depth first in index order, so the earliest match in the tree wins.
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
    return null
}

/** Clicks the button labelled [text] of the dialog shown last. */
fun clickDialog(text: String) {
    ShadowDialog.getLatestDialog().window!!.decorView.findText(text)!!.performClick()
    idle()
}

/** Each test gets a new application, so the shared database helper of the one before is dropped. */
fun resetDb() {
    // The static field is found by name, so renaming it breaks this reset.
    DatabaseHelp::class.java.getDeclaredField("help").apply { isAccessible = true }.set(null, null)
}

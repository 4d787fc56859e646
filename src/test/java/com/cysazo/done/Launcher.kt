package com.cysazo.done

import android.os.Looper
import android.widget.TextView

import com.cysazo.done.act.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app: the real MainActivity in Robolectric, the app's host here, and prints what its
 * screen shows. Run with `mvn -q test -Dtest=Launcher` (not part of the test suite).
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the work posted to the main thread run before the screen is read.
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.findViewById<BottomNavigationView>(R.id.nav_bar).menu
        println("手机木鱼 started: " + activity.title)
        // Tab titles are printed in menu order, separated by " | ".
        println("tabs: " + (0 until menu.size()).joinToString(" | ") { menu.getItem(it).title })
        println("home message: " + activity.findViewById<TextView>(R.id.tv_msg).text)
    }
}

/*
 * Checks the bottom navigation: there are three tabs, menu1 is selected at start, and switching
 * tabs by menu item, by setPos or by selectTab each leaves one visible fragment of the expected
 * type. Back asks for confirmation, and cancel keeps the app open.
 */
package com.cysazo.done

import com.cysazo.done.act.MainActivity
import com.cysazo.done.act.TranslateRecordFragment
import com.cysazo.done.main.MineFragment
import com.cysazo.done.yu.HomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = resetDb()

    @Test
    fun tabsSwitchFragmentsAndBackAsksBeforeExit() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_bar)
        assertEquals(3, nav.menu.size())
        assertEquals(R.id.menu1, nav.selectedItemId)
        // single fails when zero fragments, or more than one, are added and not hidden, so a
        // switch must hide the previous tab's fragment.
        fun shown() = activity.supportFragmentManager.fragments.single { it.isAdded && !it.isHidden }
        assertTrue(shown() is HomeFragment)

        nav.selectedItemId = R.id.menu2
        idle()
        assertTrue(shown() is TranslateRecordFragment)
        // setPos and selectTab both take a zero-based tab index: 2 is the third tab, and 0 is
        // home.
        activity.setPos(2)
        idle()
        assertTrue(shown() is MineFragment)
        activity.selectTab(0)
        idle()
        assertTrue(shown() is HomeFragment)

        activity.onBackPressed()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.findText("是否要退出当前应用？") != null)
        clickDialog("取消")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)
    }
}

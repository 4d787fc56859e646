/*
 * Hosts three tab fragments under a bottom navigation bar, switching them by hide and show instead
 * of replacement, and also starts analytics, a delayed interstitial ad and an exit confirmation.
 * onCreate builds the bar, then initData clears any fragments the manager restored and shows tab
 * 0. Every later tab change goes through the bar's listener, including the changes made by setPos
 * and selectTab, which only set the selected item. lastIndex and mFragments are the state that
 * setFragmentPosition reads and updates.
 */
package com.cysazo.done.act

import android.os.Bundle
import android.os.Handler

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.cysazo.done.R
import com.cysazo.done.ad.AdSdk
import com.cysazo.done.main.MineFragment
import com.cysazo.done.yu.HomeFragment
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.umeng.commonsdk.UMConfigure

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    // Index in mFragments of the tab now shown; it starts at 0, so the first call hides and then
    // reshows tab 0 in one transaction.
    private var lastIndex = 0
    private var vibrating = false
    // Kept so onDestroy can cancel the five-second timer before it fires on a finished activity.
    private var adTimer: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        setContentView(R.layout.activity_main)
        initBottomNavigation()
        initData()


        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            "huawei手机木鱼",
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )

        // 5秒后展示插屏广告
        adTimer = Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // observeOn above delivers the timer's emission on the main thread, so this UI
                // call runs there.
                AdSdk.getInstance().showNewInter(this)
            }
    }


    private fun initData() {
        // Fragments restored after recreation are removed so they do not stack under the new
        // instances created below; each removal commits its own transaction.
        if (supportFragmentManager.fragments.size > 0) {
            for (fragment in supportFragmentManager.fragments) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
        mFragments.clear()
        mFragments.add(HomeFragment())
        mFragments.add(TranslateRecordFragment())
        mFragments.add(MineFragment())


        setFragmentPosition(0)
    }


    // Back never finishes the activity directly; it only shows an ad and the confirmation dialog.
    override fun onBackPressed() {
        showInterstitialAdWhenExit()
    }

    private fun showInterstitialAdWhenExit() {
        AdSdk.getInstance().showInterAd(this)
        val builder = QMUIDialog.MessageDialogBuilder(this)
        builder.setMessage("是否要退出当前应用？").addAction("取消") { dialog, index ->
            dialog.dismiss()
        }.addAction("退出") { dialog, index ->
            dialog.dismiss()
            ActivityCompat.finishAfterTransition(this)
            // After finishing starts, the process is killed 500 ms later on the current thread's
            // looper, which gives the exit transition time to run.
            Handler().postDelayed(Runnable { exitProcess(0) }, 500)
        }

        builder.create().show()
    }

    // The order matches the positions 0 to 2 that the menu ids map to in initBottomNavigation.
    private val mFragments = mutableListOf<Fragment>()

    private fun initBottomNavigation() {
        nav_bar.labelVisibilityMode =
            LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        nav_bar.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.menu1 -> setFragmentPosition(0)
                R.id.menu2 -> setFragmentPosition(1)
                R.id.menu3 -> setFragmentPosition(2)
            }
            // Returning true makes the bar mark the tapped item as selected.
            true
        }
    }

    // Example: going from 0 to 2 hides HomeFragment, adds MineFragment to fragment_content on the
    // first visit and shows it. Later visits only toggle visibility, so each tab keeps its views.
    private fun setFragmentPosition(position: Int) {
        val ft = supportFragmentManager.beginTransaction()
        val currentFragment = mFragments[position]
        val lastFragment = mFragments[lastIndex]
        lastIndex = position
        ft.hide(lastFragment)
        if (!currentFragment.isAdded) {
            supportFragmentManager.beginTransaction().remove(currentFragment).commit()
            ft.add(R.id.fragment_content, currentFragment)
        }
        ft.show(currentFragment)
        // Lets the switch go through even after state has been saved, at the cost that it may not
        // be restored.
        ft.commitAllowingStateLoss()
    }


    // Setting selectedItemId fires the bar's listener, which calls setFragmentPosition; any value
    // outside 0 to 2 does nothing.
    fun setPos(pos: Int) {
        when (pos) {
            0 -> nav_bar.selectedItemId = R.id.menu1
            1 -> nav_bar.selectedItemId = R.id.menu2
            2 -> nav_bar.selectedItemId = R.id.menu3
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adTimer?.dispose()
    }

    // Only 0 and 2 switch tabs; any other value leaves the selection unchanged.
    fun selectTab(i: Int) {
        if (i == 0) {
            nav_bar.selectedItemId = R.id.menu1
        } else if (i == 2) {
            nav_bar.selectedItemId = R.id.menu3
        }

    }

}

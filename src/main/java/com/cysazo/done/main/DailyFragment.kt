package com.cysazo.done.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.cysazo.done.R

/**
 * The banner at the top of the learn screen.
 */
class DailyFragment : Fragment() {
    /**
     * Only inflates fm_daily; the fragment keeps no state and has no logic.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fm_daily, container, false)
    }
}

package com.cysazo.done.act

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.cysazo.done.R

class SkillAct : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_skill)
        // After recreation the fragment manager restores the VideoTechFragment added the first time.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fm_container, VideoTechFragment()).commit()
        }
    }
}

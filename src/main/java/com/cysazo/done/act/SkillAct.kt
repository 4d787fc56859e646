package com.cysazo.done.act

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.cysazo.done.R

class SkillAct : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_skill)
        // The fragment is added unconditionally, so after recreation a second VideoTechFragment joins
        // the restored one.
        supportFragmentManager.beginTransaction().add(R.id.fm_container, VideoTechFragment()).commit()
    }
}

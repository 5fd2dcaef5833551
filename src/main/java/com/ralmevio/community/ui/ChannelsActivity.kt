package com.ralmevio.community.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ralmevio.community.ui.pages.ChannelsPage

/** 我的频道：承载频道页（全部 / 我加入的 / 我创建的、创建频道） */
class ChannelsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ChannelsPage(this).build())
    }
}

/*
 * Returns a fixed-size 16:9 frame with LinearLayout params, so it is meant for a LinearLayout
 * parent. Nothing is loaded until the placeholder is tapped, after which the frame holds only the
 * VideoView.
 */
package com.ralmevio.community.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView

import com.ralmevio.community.core.Api

/** 帖子内内嵌视频播放器：先显示占位与播放提示，点击后原地播放 */
object InlineVideo {
    fun make(ctx: Context, url: String, widthPx: Int): View {
        val full = Api.fullUrl(url)
        // Non-positive widths fall back to 240 dp; at density 2 that is 480 px wide and 480*9/16 =
        // 270 px high.
        val w = if (widthPx > 0) widthPx else (240 * ctx.resources.displayMetrics.density).toInt()
        val h = w * 9 / 16
        val frame = FrameLayout(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(w, h)
        }
        val placeholder = TextView(ctx).apply {
            text = "▶ 点击播放"; textSize = 15f; setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor("#1A1F2E"))
        }
        frame.addView(placeholder, FrameLayout.LayoutParams(w, h))
        placeholder.setOnClickListener {
            try {
                frame.removeAllViews()
                val vv = VideoView(ctx)
                vv.setVideoPath(full)
                val mc = MediaController(ctx)
                mc.setAnchorView(vv)
                vv.setMediaController(mc)
                frame.addView(vv, FrameLayout.LayoutParams(w, h))
                // start is called both right away and once prepared. Returning true from the error
                // listener marks the error handled, so the toast is the only feedback.
                vv.setOnPreparedListener { mp -> mp.setLooping(false); vv.start() }
                vv.setOnErrorListener { _, _, _ -> Ui.toast(ctx, "视频播放失败"); true }
                vv.start()
            } catch (e: Exception) { Ui.toast(ctx, "无法播放：" + e.message) }
        }
        return frame
    }
}

package com.ralmevio.community.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ralmevio.community.core.Cache

/** 圆形头像：先显示名字首字，图片加载到后盖上。 */
object AvatarView {
    fun make(ctx: Context, name: String, url: String, level: Int, sizePx: Int): View {
        val box = FrameLayout(ctx).apply { layoutParams = ViewGroup.LayoutParams(sizePx, sizePx) }
        val oval = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(Ui.CYAN, Ui.PURPLE)).apply { shape = GradientDrawable.OVAL }
        box.addView(TextView(ctx).apply {
            text = name.take(1).ifEmpty { "?" }; gravity = Gravity.CENTER; setTextColor(Color.WHITE)
            textSize = sizePx / ctx.resources.displayMetrics.scaledDensity * 0.42f
            background = oval
        }, FrameLayout.LayoutParams(sizePx, sizePx))
        if (url.isNotBlank()) {
            val iv = ImageView(ctx).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL }; clipToOutline = true
            }
            box.addView(iv, FrameLayout.LayoutParams(sizePx, sizePx))
            Cache.image(ctx, url) { b -> if (b != null) iv.setImageBitmap(b) }
        }
        return box
    }
}

/*
 * Shared styling helpers for Android View-based screens: unit conversion, text views, toasts,
 * rounded and gradient backgrounds, and a two-theme palette. The theme flag lives in the
 * ralmevio_prefs SharedPreferences. Each color getter reads that flag on every access, so colors
 * follow the saved setting. Views that are already built keep the colors they were given.
 */
package com.ralmevio.community.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import android.widget.Toast

import com.ralmevio.community.RalmevioApp

/** 原生界面的公共样式：尺寸换算、文字、提示、圆角/渐变背景与配色（黑夜 / 白天两套）。 */
object Ui {
    /**
     * Reads and writes go through the same private preferences file, so setLight and the light
     * getter share one key.
     */
    private fun sp(c: Context) = c.getSharedPreferences("ralmevio_prefs", Context.MODE_PRIVATE)

    /** 白天模式；切换后重建界面生效 */
    val light: Boolean get() = sp(RalmevioApp.context).getBoolean("light", false)
    fun setLight(ctx: Context, v: Boolean) { sp(ctx).edit().putBoolean("light", v).apply() }

    /**
     * Parses the hex string for the current theme; for example, CYAN gives #22D3EE in dark mode
     * and #0891B2 in light mode.
     */
    private fun pick(dark: String, day: String) = Color.parseColor(if (light) day else dark)
    val BG get() = pick("#0F172A", "#F5F7FB")
    val CARD get() = pick("#1E293B", "#FFFFFF")
    val CARD2 get() = pick("#273449", "#EEF2F7")
    val DIVIDER get() = pick("#334155", "#D6DCE5")
    val TEXT get() = pick("#E5E7EB", "#111827")
    val TEXT_SUB get() = pick("#9CA3AF", "#6B7280")
    val CYAN get() = pick("#22D3EE", "#0891B2")
    val PURPLE get() = pick("#A855F7", "#9333EA")
    /** 渐变（强调色）上的文字颜色 */
    val ON_ACCENT = Color.parseColor("#04121F")

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, which truncates
     * to 28 px.
     */
    fun dp(ctx: Context, v: Float): Int = (v * ctx.resources.displayMetrics.density + 0.5f).toInt()

    fun tv(ctx: Context, text: String, sizeSp: Float, color: Int, bold: Boolean = false): TextView = TextView(ctx).apply {
        this.text = text; textSize = sizeSp; setTextColor(color)
        // Bold keeps the view's current typeface family and changes only its style.
        if (bold) setTypeface(typeface, Typeface.BOLD)
    }

    fun toast(ctx: Context, msg: String) { Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show() }

    /**
     * GradientDrawable takes its corner radius in pixels, so the dp value is converted first.
     */
    fun round(color: Int, radiusDp: Int, ctx: Context) = GradientDrawable().apply {
        setColor(color); cornerRadius = dp(ctx, radiusDp.toFloat()).toFloat()
    }
    /**
     * Builds the same rounded fill as round, then adds a 1dp outline in the stroke color.
     */
    fun roundStroke(fill: Int, stroke: Int, radiusDp: Int, ctx: Context) = round(fill, radiusDp, ctx).apply {
        setStroke(dp(ctx, 1f), stroke)
    }
    /** 青 → 紫 的强调渐变 */
    fun gradient(ctx: Context, radiusDp: Int) =
        GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(CYAN, PURPLE)).apply {
            // The CYAN and PURPLE stops are read when the drawable is built, so they match the
            // theme at that moment. The radius is converted the same way as in round.
            cornerRadius = dp(ctx, radiusDp.toFloat()).toFloat()
        }
}

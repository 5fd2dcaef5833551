/*
 * Turns a user's chosen name colour and text effect into styled text. NAME_COLORS and TEXT_EFFECTS
 * pair display labels with the codes that get stored. The two MinLevel functions give the level
 * each code needs. apply builds the styled CharSequence from a nickname and both codes. apply
 * itself checks no levels, so callers must compare against the MinLevel values first.
 */
package com.ralmevio.community.core

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

// 等级解锁效果系统（达到对应等级才可使用）
//  颜色 "" = 银色默认 · "gold" = 金 · "rainbow"/"aurora" 按等级解锁
object Effects {
    // 名字颜色选项
    val NAME_COLORS = listOf("默认" to "", "青色" to "#22D3EE", "蓝色" to "#3B82F6", "紫色" to "#A855F7",
        "粉色" to "#EC4899", "翠绿" to "#10B981", "橙金" to "#F59E0B", "金色" to "gold",
        "彩虹" to "rainbow", "极光" to "aurora")
    /**
     * Every code not listed here needs level 3, which covers each hex colour and "gold".
     */
    fun nameColorMinLevel(color: String): Int = when (color) {
        "" -> 0; "rainbow" -> 8; "aurora" -> 12; else -> 3
    }
    // 文字特效选项 + 解锁等级
    val TEXT_EFFECTS = listOf("无" to "", "彩虹" to "rainbow", "渐变" to "gradient", "发光" to "glow", "抖动" to "shake")
    /**
     * Unknown effect codes also fall through to level 3.
     */
    fun textEffectMinLevel(e: String): Int = when (e) {
        "" -> 0; "glow", "gradient" -> 5; "shake", "rainbow" -> 8; else -> 3
    }
    /**
     * Each special code resolves to one representative colour, so callers needing a single int get
     * one. A hex string that does not parse falls back to the default.
     */
    fun colorOf(nameColor: String): Int = when (nameColor) {
        "rainbow" -> Color.parseColor("#EC4899"); "gold" -> Color.parseColor("#FBBF24")
        "aurora" -> Color.parseColor("#22D3EE"); "" -> Color.parseColor("#E5E7EB")        // 银/默认
        else -> try { Color.parseColor(nameColor) } catch (e: Exception) { Color.parseColor("#E5E7EB") }
    }
    // 把昵称按 nameColor + textEffect 渲染成 Spannable
    fun apply(ctx: Context, text: String, nameColor: String, textEffect: String): CharSequence {
        val ss = SpannableString(text)
        val base = colorOf(nameColor)
        // Only one name-colour branch runs. An empty code adds no span, so the view's own text
        // colour shows through.
        if (nameColor == "rainbow") rainbowSpan(ss, 0, ss.length)
        else if (nameColor == "aurora") ss.setSpan(ForegroundColorSpan(Color.parseColor("#22D3EE")), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        else if (nameColor.isNotEmpty()) ss.setSpan(ForegroundColorSpan(base), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // These spans are added after the name colour and cover the whole text. glow and gradient
        // stack a second foreground colour on top. The rainbow effect is skipped when the name
        // colour is already rainbow, so the per-character spans are not set twice.
        when (textEffect) {
            "glow" -> { ss.setSpan(ForegroundColorSpan(Color.parseColor("#FDE68A")), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); ss.setSpan(StyleSpan(Typeface.BOLD), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
            "gradient" -> ss.setSpan(ForegroundColorSpan(Color.parseColor("#22D3EE")), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            "shake" -> ss.setSpan(StyleSpan(Typeface.BOLD), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            "rainbow" -> if (nameColor != "rainbow") rainbowSpan(ss, 0, ss.length)
        }
        return ss
    }
    private fun rainbowSpan(s: SpannableString, start: Int, end: Int) {
        val colors = intArrayOf(0xFFFF3B30.toInt(), 0xFFFF9500.toInt(), 0xFFFFCC00.toInt(), 0xFF34C759.toInt(), 0xFF00C7BE.toInt(), 0xFF007AFF.toInt(), 0xFFAF52DE.toInt())
        // The colours cycle over the range; for example, with start = 0 and end = 9
        // index 7 takes colour 0. An empty range, such as empty text, gets no span.
        if (end <= start) return
        // Each character gets its own span, so the number of spans grows with the text length.
        for (i in start until max(start + 1, end)) { s.setSpan(ForegroundColorSpan(colors[(i - start) % colors.size]), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
    private fun max(a: Int, b: Int): Int = if (a > b) a else b
}

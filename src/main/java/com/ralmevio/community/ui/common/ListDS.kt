/*
 * Shared list-page constants: three integer sizes and fixed Compose colors, read directly with no
 * state or setup.
 */
package com.ralmevio.community.ui.common

import androidx.compose.ui.graphics.Color

/**
 * 列表页共用的视觉常量。
 */
object ListDS {
    const val PAGE_PAD = 16
    const val MAX_W = 720
    const val GAP = 18

    /**
     * Colors are packed ARGB values, so the leading FF keeps each one fully opaque.
     */
    val primary = Color(0xFF3CC9A4)
    val primarySoft = Color(0xFFF0FBF7)
    val textMain = Color(0xFF111827)
    val textSub = Color(0xFF6B7280)
    val textHint = Color(0xFF9CA3AF)
    val bg = Color(0xFFFFFFFF)
    val divider = Color(0xFFF3F4F6)
    val green = Color(0xFF34C759)
    /** 主色渐变（按钮/选中条） */
    val primaryGradient = listOf(Color(0xFF3CC9A4), Color(0xFF34C759))
}

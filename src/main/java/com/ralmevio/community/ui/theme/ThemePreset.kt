/*
 * Defines the selectable theme colours, each with a key, a display label and a colour; the list's
 * first entry is the default.
 */
package com.ralmevio.community.ui.theme

import androidx.compose.ui.graphics.Color

data class ThemePreset(val key: String, val label: String, val color: Color)

/** 可选主题色（第一个为默认） */
val THEME_PRESETS = listOf(
    ThemePreset("blue", "默认蓝", BrandBlue),
    ThemePreset("green", "清新绿", Color(0xFF34C759)),
    ThemePreset("orange", "活力橙", Color(0xFFF97316)),
    ThemePreset("purple", "典雅紫", Color(0xFF7C4DFF)),
)

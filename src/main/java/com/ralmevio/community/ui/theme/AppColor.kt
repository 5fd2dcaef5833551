/*
 * Groups every named Compose color of the UI into one immutable value, so a whole palette is
 * passed around as one object.
 */
package com.ralmevio.community.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Two palettes with the same colors are equal, and copy() can make a variant by changing only some
 * fields.
 */
data class AppColor(
    val primary:Color,val primaryLight:Color,val primaryDark:Color,val primarySoft:Color,val onPrimary:Color,
    val bg:Color,val card:Color,val cardAlt:Color,val divider:Color,
    val textMain:Color,val textSub:Color,val textHint:Color,
    val danger:Color,val success:Color,val warning:Color,val info:Color,
    val like:Color,val vipGold:Color,val mask:Color,
)

/** 当前调色板（默认浅色） */
val localAppColors = staticCompositionLocalOf {
    AppColor(
        primary = BrandBlue, primaryLight = BrandBlue.lighten(0.3f), primaryDark = BrandBlue.darken(0.2f),
        primarySoft = BrandBlue.copy(alpha = 0.12f), onPrimary = Color.White,
        bg = Color(0xFFF5F6FA), card = Color.White, cardAlt = Color(0xFFF2F3F7), divider = Color(0xFFECEFF2),
        textMain = BrandDark, textSub = Color(0xFF6B7A99), textHint = Color(0xFF9CA3AF),
        danger = Color(0xFFE53935), success = Color(0xFF34C759), warning = Color(0xFFFFA000), info = BrandBlue,
        like = Color(0xFFFF4D6D), vipGold = VipGold, mask = Color(0x66000000),
    )
}

/*
 * Groups every named Compose color of the UI into one immutable value, so a whole palette is
 * passed around as one object.
 */
package com.ralmevio.community.ui.theme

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

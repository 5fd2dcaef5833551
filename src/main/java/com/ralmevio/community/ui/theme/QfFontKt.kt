/*
 * Gives composables the cached asset fonts and defines shared colors for meta text and like
 * counts.
 */
@file:JvmName("QfFontKt")

package com.ralmevio.community.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily

val QF_META_LIGHT_GRAY = Color(0xFFB0B7BF)
val QF_LIKE_COUNT = Color(0xFF64707D)
val QF_LIKE_ON = Color(0xFFE53935)

@Composable
fun qfHeiFont(): FontFamily? {
    val ctx = LocalContext.current
    // remember keyed on the context repeats the lookup only when LocalContext changes; callers
    // must handle null when the font failed to load.
    return remember(ctx) { QfFont.hei(ctx) }
}

@Composable
fun qfGameFont(): FontFamily? {
    val ctx = LocalContext.current
    return remember(ctx) { QfFont.game(ctx) }
}

@Composable
fun qfTuijianFont(): FontFamily? {
    val ctx = LocalContext.current
    return remember(ctx) { QfFont.tuijian(ctx) }
}

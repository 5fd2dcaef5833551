/*
 * Provides color mixing helpers and Modifier extensions that give cards one rounded shape, shadow
 * and fill. The card modifiers share one order of steps, so both card kinds look the same apart
 * from their fill.
 */
package com.ralmevio.community.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 设计 token：间距、圆角、阴影、渐变、字号 */
object DS {
    object Space { val xs = 4.dp; val sm = 8.dp; val md = 16.dp }
    object Radius { val xs = 6.dp; val md = 12.dp; val pill = 50.dp }
    object Elevation { val card = 2.dp }
    object Gradient { val primary = Brush.horizontalGradient(listOf(BrandBlue, BrandBlue.lighten(0.3f))) }
    object Text { val body2 = 14.sp }
}

/** 按比例 f 向白色混合，保留透明度 */
fun Color.lighten(f: Float): Color {
    // Each channel moves the fraction f of its distance toward 1. For example, red 0.2 with f =
    // 0.5 becomes 0.2 + 0.8 × 0.5 = 0.6. coerceIn keeps an f outside 0..1 from leaving the valid
    // channel range.
    val r = (this.red + (1f - this.red) * f).coerceIn(0f, 1f)
    val g = (this.green + (1f - this.green) * f).coerceIn(0f, 1f)
    val b = (this.blue + (1f - this.blue) * f).coerceIn(0f, 1f)
    return Color(r, g, b, this.alpha)
}

/** 按比例 f 向黑色混合，保留透明度 */
fun Color.darken(f: Float): Color {
    // Scales each channel by 1 − f, so red 0.6 with f = 0.25 becomes 0.45. With f = 1 the result
    // is black with the original alpha.
    val r = (this.red * (1f - f)).coerceIn(0f, 1f)
    val g = (this.green * (1f - f)).coerceIn(0f, 1f)
    val b = (this.blue * (1f - f)).coerceIn(0f, 1f)
    return Color(r, g, b, this.alpha)
}

/** 卡片法则：统一卡片 + 阴影 */
@Composable
fun Modifier.dsCard(
    radius: Dp = DS.Radius.md,
    elevation: Dp = DS.Elevation.card
): Modifier {
    val shape = RoundedCornerShape(radius)
    // The fill comes from MaterialTheme's surface color rather than AppColors.card, so it follows
    // the Material color scheme.
    val bg = MaterialTheme.colorScheme.surface
    // The shadow uses clip = false, so it draws past the bounds. The later clip(shape) then trims
    // the background so its corners match the shadow's shape.
    return this
        .shadow(elevation = elevation, shape = shape, clip = false)
        .clip(shape)
        .background(bg)
}

/** 渐变卡片：圆角 + 阴影 + 渐变背景 */
@Composable
fun Modifier.dsGradientCard(
    brush: Brush,
    radius: Dp = DS.Radius.md,
    elevation: Dp = DS.Elevation.card
): Modifier {
    val shape = RoundedCornerShape(radius)
    // Uses the same chain as dsCard, but the brush paints the fill, so a gradient is cut to the
    // rounded corners.
    return this
        .shadow(elevation = elevation, shape = shape, clip = false)
        .clip(shape)
        .background(brush)
}

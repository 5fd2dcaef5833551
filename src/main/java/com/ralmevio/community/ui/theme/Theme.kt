/*
 * Defines the brand colors and light and dark Material 3 color schemes, and a theme composable
 * that picks a scheme from the dark flag (the system setting by default), paints the status bar
 * with that scheme's primary color, then wraps the content in MaterialTheme.
 */
package com.ralmevio.community.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

val BrandBlue = Color(0xFF4C6FFF)
val BrandDark = Color(0xFF1B2545)
val VipGold = Color(0xFFFFB300)
/** 次要文字/图标灰 */
val Muted = Color(0xFF8A94A6)

private val LightColors = lightColorScheme(
    primary = BrandBlue,
    onPrimary = Color.White,
    secondary = Color(0xFF6B7A99),
    background = Color(0xFFF5F6FA),
    surface = Color.White,
    onSurface = BrandDark
)

/**
 * Secondary is not set here, so the dark scheme uses the library's default dark secondary.
 */
private val DarkColors = darkColorScheme(
    primary = BrandBlue,
    onPrimary = Color.White,
    background = Color(0xFF10131C),
    surface = Color(0xFF171B26),
    onSurface = Color(0xFFEDEFF5)
)

@Composable
fun RalmevioTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    val scheme = if (darkTheme) DarkColors else LightColors
    val view = LocalView.current
    // Preview rendering in edit mode has no Activity window to cast to, so the status bar step is
    // skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the status bar follows a theme
        // switch.
        SideEffect {
            val w = (view.context as Activity).window
            w.statusBarColor = scheme.primary.toArgb()
            // False keeps the status bar icons light, which suits the blue primary in both
            // schemes.
            WindowCompat.getInsetsController(w, view).isAppearanceLightStatusBars = false
        }
    }
    MaterialTheme(colorScheme = scheme, content = content)
}

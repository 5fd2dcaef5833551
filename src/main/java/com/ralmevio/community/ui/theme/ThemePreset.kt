package com.ralmevio.community.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Looked up by key from ThemeState.current; label is shown text.
 */
data class ThemePreset(val key: String, val label: String, val color: Color)

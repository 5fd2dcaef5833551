/*
 * Pairs a font key and label key with the Compose FontFamily it selects.
 */
package com.ralmevio.community.ui.theme

import androidx.compose.ui.text.font.FontFamily

data class FontOpt(val key: String, val labelKey: String, val family: FontFamily)

/*
 * Draws the Material close glyph tinted white, with a fixed screen-reader label, and takes no
 * parameters or click handling.
 */
package com.ralmevio.community.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun MediaViewerCloseIcon() {
    // No modifier is passed, so the icon uses Icon's default size and gets any click handling from
    // its caller.
    Icon(
        Icons.Default.Close,
        contentDescription = "关闭",
        tint = Color.White,
    )
}

/*
 * Supplies a composable that draws the filled close icon tinted white.
 */
package com.ralmevio.community.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** 关闭按钮。 */
@Composable
fun MediaViewerClose() {
    // The content description gives screen readers a spoken label for the icon.
    Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color.White)
}

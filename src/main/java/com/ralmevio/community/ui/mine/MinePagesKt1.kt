/*
 * Wraps a back-arrow icon in an object with an invoke operator, so a composable draws it by
 * writing MinePagesBackIcon().
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object MinePagesBackIcon {
    @Composable
    public operator fun invoke() {
        // A fixed white tint, plus a description for screen readers.
        Icon(Icons.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
    }
}

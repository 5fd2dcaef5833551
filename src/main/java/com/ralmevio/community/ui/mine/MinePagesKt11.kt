/*
 * Draws the same white back arrow as MinePagesBackIcon, through a separate object called as
 * SwitchAccountBackIcon().
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object SwitchAccountBackIcon {
    @Composable
    public operator fun invoke() {
        // The tint ignores the ambient content color.
        Icon(Icons.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
    }
}

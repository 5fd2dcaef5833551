/*
 * Keeps the level screen's title and back icon as lambdas created once, so the same instances are
 * reused on every call.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

// Shared composable lambdas of the level screen: title and back icon.
object LevelScreenSingletons {

    /**
     * Bold text whose color and size come from the enclosing style.
     */
    internal val lambda_1: @Composable () -> Unit =
        { Text("等级中心", fontWeight = FontWeight.Bold) }

    /**
     * White tint overrides the ambient content color.
     */
    internal val lambda_2: @Composable () -> Unit =
        { Icon(Icons.Filled.ArrowBack, "返回", tint = Color.White) }
}

/*
 * Keeps the bold title and white back-arrow icon of an app upload screen as composable lambdas,
 * created once in an object and read by property.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal object `ComposableSingletons$AppUploadScreenKt` {

    internal var lambda_1: @Composable () -> Unit = {
        Text(
            text = "上传应用",
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Uses the same arrow, tint and description as the other back icons in this package, but
     * defined separately here.
     */
    internal var lambda_2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color.White
        )
    }
}

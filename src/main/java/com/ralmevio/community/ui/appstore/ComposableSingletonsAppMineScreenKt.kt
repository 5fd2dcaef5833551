/*
 * Holds the bold title, back icon and list spacer of an app mine screen as composable lambdas in
 * one object. Each lambda is created once when the object initializes and is then shared, not
 * rebuilt.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$AppMineScreenKt` {

    internal var lambda_1: @Composable () -> Unit = {
        Text(
            text = "我的上传",
            fontWeight = FontWeight.Bold
        )
    }

    internal var lambda_2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color.White
        )
    }

    /**
     * Adds a 24 dp gap as a lazy list item. Its LazyItemScope receiver means it can only be
     * invoked inside a lazy list item block.
     */
    internal var lambda_3: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            Modifier.height(24.dp)
        )
    }
}

/*
 * Top-bar back icon button that passes clicks straight to the caller's onBack.
 */
package com.ralmevio.community.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** 顶部返回键。 */
@Composable
private fun FrameShopBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // No content description is given, so accessibility services get no label for this icon.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}

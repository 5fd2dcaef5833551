/*
 * Provides a close icon whose tint follows the active Material color scheme.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The second argument is the icon's accessibility content description, meaning cancel.
 */
private val lambda2: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, "取消", tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

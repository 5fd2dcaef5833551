/*
 * Shows a category name as plain text at a fixed 13 sp size.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun CategoryLabel(label: String) {
    Text(label, fontSize = 13.sp)
}

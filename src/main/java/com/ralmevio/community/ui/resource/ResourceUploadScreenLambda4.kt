/*
 * Renders 14sp hint text saying the resource name is required and needs at least two characters.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

private val lambda4: @Composable () -> Unit = {
    Text("资源名称（必填，至少 2 个字）", fontSize = 14.sp)
}

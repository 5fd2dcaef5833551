/*
 * Renders 13.5sp hint text marking the one-line summary as optional.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

private val lambda5: @Composable () -> Unit = {
    Text("一句话简介（选填）", fontSize = 13.5.sp)
}

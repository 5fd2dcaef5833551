/*
 * Renders 13.5sp hint text suggesting the description cover content, usage and cautions.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

private val lambda6: @Composable () -> Unit = {
    Text("介绍资源内容、使用方法、注意事项…", fontSize = 13.5.sp)
}

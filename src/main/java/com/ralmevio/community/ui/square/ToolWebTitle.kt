/*
 * Shows the tool's name as a bold one-line title, falling back to a fixed label while the state
 * holds null.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.ralmevio.community.data.ToolOut
import androidx.compose.material3.Text

@Composable
fun ToolWebTitle(tool: MutableState<ToolOut?>) {
    val out = tool.value
    val name = out?.name ?: "工具"
    Text(name, fontWeight = FontWeight.Bold, maxLines = 1)
}

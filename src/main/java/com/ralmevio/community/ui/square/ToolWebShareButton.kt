/*
 * Row-scoped icon button wired to the handler that toolWebShareAction builds from Context and the
 * tool state itself, not its current value.
 */
package com.ralmevio.community.ui.square

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ToolOut

@Composable
fun RowScope.ToolWebShareButton(
    tool: MutableState<ToolOut?>,
    ctx: Context,
) {
    IconButton(onClick = toolWebShareAction(tool, ctx)) {
        ToolWebShareIcon()
    }
}

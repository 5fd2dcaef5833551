/*
 * Draws a toolbar icon button that opens the current tool's URL in an external app through a view
 * intent. It reads the shared tool state at click time, so a tap does nothing while that state is
 * null or has no URL.
 */
package com.ralmevio.community.ui.square

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ToolOut

internal class ToolWebNavIcon(
    private val tool: MutableState<ToolOut?>,
    private val ctx: Context,
) {
    @Composable
    operator fun RowScope.invoke() {
        IconButton(onClick = {
            val url = tool.value?.url
            if (url != null) {
                // Any failure to start an activity, such as no app handling the URL, is swallowed
                // silently.
                try {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (_: Exception) { }
            }
        }) {
            Icon(Icons.Filled.OpenInBrowser, "外部打开")
        }
    }
}

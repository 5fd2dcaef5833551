/*
 * Renders the URL input with a live hint row beneath it. One prefix check drives the icon, its
 * tint, the message text and the message colour, all recomputed from the shared state on each
 * recomposition.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

// ─── 网址 ─────────────────────────────────────────────
@Composable
internal fun ColumnScope.ToolUploadUrlContent(url: MutableState<String>) {
    ToolField("网址", url.value, { url.value = it }, "https://example.com", true,
        keyboard = KeyboardType.Uri)
    Spacer(Modifier.height(8.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        val good = url.value.startsWith("http://") || url.value.startsWith("https://")
        val icon = if (good) Icons.Filled.CheckCircle else Icons.Filled.Info
        val tint = if (good) Color(0xFF2BB673) else Color(0xFF9A9FB0)
        Icon(icon, null, Modifier.size(13.dp), tint)
        Spacer(Modifier.width(5.dp))
        Text(
            when {
                // Blank is checked before good, so an empty field shows a neutral grey hint
                // instead of the red error; the icon still shows the grey Info sign.
                url.value.isBlank() -> "需以 http:// 或 https:// 开头"
                good -> "地址格式正确"
                else -> "地址需以 http:// 或 https:// 开头"
            },
            fontSize = 11.5.sp,
            color = when {
                // The colours mirror the message branches: grey for blank, green to match the
                // check icon, and red for a non-empty bad prefix.
                url.value.isBlank() -> Color(0xFF9A9FB0)
                good -> Color(0xFF2BB673)
                else -> Color(0xFFEF4444)
            },
        )
    }
}

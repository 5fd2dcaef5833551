/*
 * Holds composable lambdas as fields of a singleton object, so each lambda is created once when
 * the object initializes and every caller gets the same instance. The three button contents have a
 * RowScope receiver, so they fit any slot that expects row content, such as a button body.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas of the diagnostic log screen: title, back icon and the export/share/clear button contents.
object DiagLogScreenSingletons {

    /**
     * The text has no color or size set, so both come from the enclosing content color and text
     * style.
     */
    internal val title: @Composable () -> Unit =
        { Text("诊断日志", fontWeight = FontWeight.Bold) }

    /**
     * The fixed white tint overrides the surrounding content color; the content description gives
     * screen readers a label.
     */
    internal val backIcon: @Composable () -> Unit =
        { Icon(Icons.Filled.ArrowBack, "返回", tint = Color.White) }

    /**
     * The icon is 16dp with a 4dp gap before 13sp text; its null description leaves the label as
     * the only accessible text.
     */
    internal val exportContent: @Composable RowScope.() -> Unit =
        { Icon(Icons.Filled.Download, null, Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text("导出", fontSize = 13.sp) }

    /**
     * Same layout as exportContent; only the icon and the label differ.
     */
    internal val shareContent: @Composable RowScope.() -> Unit =
        { Icon(Icons.Filled.Share, null, Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text("分享", fontSize = 13.sp) }

    /**
     * Same layout again, with the delete icon.
     */
    internal val clearContent: @Composable RowScope.() -> Unit =
        { Icon(Icons.Filled.Delete, null, Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text("清空", fontSize = 13.sp) }
}

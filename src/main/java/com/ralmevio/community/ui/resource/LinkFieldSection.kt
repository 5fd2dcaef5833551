/*
 * Renders the download-link label and a single-line field bound to link, whose edits pass through
 * LinkChangeHandler into that same state.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

/** 下载链接 */
@Composable
internal fun ColumnScope.LinkFieldSection(link: MutableState<String>) {
    Text("下载链接", color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    // Together, the two spacers leave a 10 dp gap between the label and the field.
    Spacer(Modifier.height(8.dp))
    Spacer(Modifier.height(2.dp))
    OutlinedTextField(
        value = link.value,
        onValueChange = remember { LinkChangeHandler(link) },
        modifier = Modifier.fillMaxWidth(),
        textStyle = TextStyle(fontSize = 13.5.sp),
        placeholder = { Text("网盘链接或第三方下载页地址", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.5.sp) },
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = Color.Transparent, unfocusedBorderColor = Color.Transparent,
        ),
    )
}

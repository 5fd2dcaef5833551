/*
 * Renders a labelled, multi-line description field inside the caller's Column, reading from and
 * writing to the caller's MutableState so that edits flow straight back to whoever owns it.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

@Composable
internal fun ColumnScope.DescriptionSection(description: MutableState<String>) {
    // The label uses the theme's Text, and because this is a ColumnScope extension, the caller's
    // Column stacks it above the field.
    Text("详细说明", color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(4.dp))
    // Each keystroke replaces the state value wholesale, so the field shows whatever the state
    // holds at the next recomposition. minLines of 4 keeps room for four lines even when empty,
    // and the transparent colors hide the outline whether the field is focused or not.
    OutlinedTextField(
        value = description.value,
        onValueChange = { description.value = it },
        modifier = Modifier.fillMaxWidth(),
        textStyle = TextStyle(fontSize = 13.5.sp, lineHeight = 20.sp),
        placeholder = { Text("文件版本、解压密码、安装步骤等", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.5.sp) },
        minLines = 4,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = Color.Transparent, unfocusedBorderColor = Color.Transparent,
        ),
    )
}

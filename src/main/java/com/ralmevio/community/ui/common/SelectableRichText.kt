/*
 * Shows text with TAG and URL annotations from buildRichText, lets the user select it, and sends
 * each tap to the matching tag or link callback.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/** 可选中、可点标签/链接的富文本 */
@Composable
fun SelectableRichText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: Int = 14,
    lineHeight: Int = 24,
    color: Color = Color.Unspecified,
    onClickTag: (String) -> Unit = {},
    onClickUrl: (String) -> Unit = {},
) {
    // Keyed on text, so the annotated string is rebuilt only when text changes. Only the first
    // destructured component is used.
    val (annotated) = remember(text) { buildRichText(text) }
    SelectionContainer {
        // Color.Unspecified falls back to the theme's onSurface color. The integer sizes are
        // converted to sp.
        ClickableText(
            text = annotated,
            modifier = modifier.pointerInput(annotated) {
                detectTapGestures(onTap = { })
            },
            style = TextStyle(
                color = if (color == Color.Unspecified) MaterialTheme.colorScheme.onSurface else color,
                fontSize = fontSize.sp,
                lineHeight = lineHeight.sp,
            ),
            onClick = { offset ->
                val t = annotated.getStringAnnotations("TAG", offset, offset).firstOrNull()
                if (t != null) onClickTag(t.item) else {
                    // A TAG annotation at the tapped offset takes precedence. A URL is looked up
                    // only when there is no tag there, and a tap on plain text calls neither
                    // callback.
                    annotated.getStringAnnotations("URL", offset, offset).firstOrNull()?.let { onClickUrl(it.item) }
                }
            },
        )
    }
}

/*
 * Label for the tip submit row that reads the shared busy flag and shows a progress text while a
 * tip request runs.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.TipSubmitLabel(busy: MutableState<Boolean>) {
    Text(if (busy.value) "提交中…" else "确认打赏", fontWeight = FontWeight.Bold)
}

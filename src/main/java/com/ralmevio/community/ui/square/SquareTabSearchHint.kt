/*
 * Decorates the search field: it shows the placeholder only while the keyword is empty and then
 * always draws the wrapped input.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

@Composable
fun SquareTabSearchHint(
    keyword: MutableState<String>,
    inner: @Composable () -> Unit,
) {
    // Because keyword.value is read during composition, the hint comes back when the field is
    // cleared.
    if (keyword.value.isEmpty()) Text("搜索帖子 / 频道", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
    inner()
}

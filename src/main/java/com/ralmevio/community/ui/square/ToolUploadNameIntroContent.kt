/*
 * Renders the name and intro inputs of the tool upload form. Each edit is written straight back
 * into the caller-owned MutableState, so the parent holds the values that are later submitted.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// ─── 名称 + 简介 ─────────────────────────────────────
@Composable
internal fun ColumnScope.ToolUploadNameIntroContent(
    name: MutableState<String>, intro: MutableState<String>,
) {
    // The counters only display the current length against 30 and 100, recomputed from state on
    // every recomposition.
    ToolField("工具名称", name.value, { name.value = it.take(30) }, "例如：在线图片压缩", true,
        counter = "${name.value.length}/30")
    Spacer(Modifier.height(14.dp))
    ToolField("工具简介", intro.value, { intro.value = it.take(100) }, "一句话说明这个工具能做什么", false, false,
        minH = 76.dp, counter = "${intro.value.length}/100")
}

/*
 * Draws the caption of the visibility toggle from the shared flag.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

/** 标签 */
internal class AggProfileToggleLabel(
    private val showPwd: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(textButtonScope: RowScope) {
        // Reading showPwd.value here makes the caption recompose when the flag flips; it names the
        // action, not the current state.
        Text(if (showPwd.value) "隐藏" else "显示", fontSize = 11.5.sp)
    }
}

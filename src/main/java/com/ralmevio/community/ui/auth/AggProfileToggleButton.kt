/*
 * Builds the text button that toggles password visibility, tying its click handler and its caption
 * to the same state.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** 切换按钮 */
internal class AggProfileToggleButton(
    private val showPwd: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke() {
        // remember keeps one handler across recompositions, and that handler holds the first
        // showPwd it was given.
        TextButton(onClick = remember { AggProfileTogglePassword(showPwd) }) {
            // The content lambda's RowScope receiver is passed on as this.
            AggProfileToggleLabel(showPwd)(this)
        }
    }
}

/*
 * Renders the delete-account confirm button's label from shared state, showing in-progress text
 * while working is true and confirm text otherwise, always in the given error color.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

private class DeleteAccountButtonLabel(
    private val errColor: Color,
    private val working: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = if (working.value) "注销中..." else "确认注销",
            color = errColor
        )
    }
}

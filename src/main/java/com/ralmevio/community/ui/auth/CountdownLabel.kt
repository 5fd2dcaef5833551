/*
 * Shows the resend countdown in a row: the remaining seconds with an "s" suffix while the count is
 * above zero, otherwise a fixed label.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.sp

internal class CountdownLabel(
    private val countdown: MutableIntState
) {
    @Composable
    operator fun RowScope.invoke() {
        // For example, a count of 45 shows "45s", while 0 shows the label.
        Text(
            if (forgotPasswordCountdown(countdown) > 0) {
                "${forgotPasswordCountdown(countdown)}s"
            } else {
                "获取"
            },
            fontSize = 12.sp
        )
    }
}

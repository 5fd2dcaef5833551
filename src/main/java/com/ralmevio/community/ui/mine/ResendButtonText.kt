/*
 * Draws the code button's label from the countdown state cd: a positive value such as 42 shows
 * "42s", and zero or less shows the fetch prompt.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.sp

/** 发码 OutlinedButton 内 Text：倒计时中显示剩余秒数 */
internal class ResendButtonText(
    private val cd: MutableIntState,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (cd.intValue > 0) "${cd.intValue}s" else "获取", fontSize = 12.sp)
    }
}

/*
 * An object whose invoke operator draws a fixed bold title, called as SwitchAccountTitle().
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object SwitchAccountTitle {
    @Composable
    public operator fun invoke() {
        Text("切换账号", fontWeight = FontWeight.Bold)
    }
}

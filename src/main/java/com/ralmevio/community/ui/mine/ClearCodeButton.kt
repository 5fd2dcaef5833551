/*
 * Shows a clear action only while the shared code holds non-blank text.
 */
package com.ralmevio.community.ui.mine

/** 兑换码非空时显示清空按钮 */
@androidx.compose.runtime.Composable
internal fun ClearCodeButton(code: androidx.compose.runtime.MutableState<String>) {
    if (code.value.isNotBlank()) {
        // Emptying the code also hides this button on the next recomposition.
        androidx.compose.material3.IconButton(onClick = { code.value = "" }) {
            com.ralmevio.community.ui.components.AppIcon(name = "cancel", contentDescription = "清空")
        }
    }
}

/*
 * Resets the shared dlg state to 0, as the confirm handlers do on success.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

/** 弹窗 onDismissRequest：关闭弹窗 */
internal class DismissDialogAction(
    private val dlg: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        dlg.value = 0
    }
}

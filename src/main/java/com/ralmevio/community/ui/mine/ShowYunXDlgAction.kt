/*
 * Sets the shared showYunXDlg state to true each time it is invoked.
 */
package com.ralmevio.community.ui.mine

internal class ShowYunXDlgAction(
    private val showYunXDlg: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showYunXDlg.value = true
    }
}

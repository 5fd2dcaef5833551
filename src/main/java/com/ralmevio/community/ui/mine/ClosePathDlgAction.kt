/*
 * Sets the shared showPathDlg flag back to false, undoing ShowPathDlgAction.
 */
package com.ralmevio.community.ui.mine

internal class ClosePathDlgAction(
    private val showPathDlg: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPathDlg.value = false
    }
}

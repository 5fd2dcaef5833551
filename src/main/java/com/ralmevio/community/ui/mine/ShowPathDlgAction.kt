/*
 * Sets the shared showPathDlg flag to true whenever invoked; ClosePathDlgAction resets it.
 */
package com.ralmevio.community.ui.mine

internal class ShowPathDlgAction(
    private val showPathDlg: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPathDlg.value = true
    }
}

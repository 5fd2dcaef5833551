/*
 * Closes the confirmation by clearing the confirm flag that the confirm action also holds.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

private class DeleteAccountDismiss(
    private val confirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirm.value = false
    }
}

/*
 * Text-change handler that stores the typed value as the second new password and clears errState,
 * so any old error message goes away.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

class SetNewPassword2AndClearError(
    private val newPassword2State: MutableState<String>,
    private val errState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(v: String) {
        PasswordDialogState.setNewPassword2(newPassword2State, v)
        PasswordDialogState.setError(errState, "")
    }
}

/*
 * Text-change handler that stores the typed username through UsernameDialogState and clears
 * errState, so any old error goes away.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

class SetNewUsernameAndClearError(
    private val newUsernameState: MutableState<String>,
    private val errState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(v: String) {
        UsernameDialogState.setNewUsername(newUsernameState, v)
        UsernameDialogState.setError(errState, "")
    }
}

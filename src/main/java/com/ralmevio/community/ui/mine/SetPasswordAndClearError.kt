/*
 * Text-change handler that stores the typed password through UsernameDialogState and clears
 * errState, so any old error goes away.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

class SetPasswordAndClearError(
    private val passwordState: MutableState<String>,
    private val errState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(v: String) {
        UsernameDialogState.setPassword(passwordState, v)
        UsernameDialogState.setError(errState, "")
    }
}

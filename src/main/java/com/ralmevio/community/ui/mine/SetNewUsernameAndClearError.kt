/*
 * Text-change handler that stores the typed username through SecurityScreen9State and clears
 * errState, so any old error goes away.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

class SetNewUsernameAndClearError(
    private val newUsernameState: MutableState<String>,
    private val errState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(v: String) {
        SecurityScreen9State.setNewUsername(newUsernameState, v)
        SecurityScreen9State.setError(errState, "")
    }
}

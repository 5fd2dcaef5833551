/*
 * Click handler that flips the boolean in showNewState, reading and writing it through
 * PasswordDialogState.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

class ToggleNewVisibility(
    private val showNewState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        PasswordDialogState.setShowNew(showNewState, !PasswordDialogState.getShowNew(showNewState))
    }
}

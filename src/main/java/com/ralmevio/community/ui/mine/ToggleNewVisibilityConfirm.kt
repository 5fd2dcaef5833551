/*
 * Click handler that negates the boolean in showNewState through PasswordDialogState, so each
 * call undoes the previous one.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

class ToggleNewVisibilityConfirm(
    private val showNewState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        PasswordDialogState.setShowNew(showNewState, !PasswordDialogState.getShowNew(showNewState))
    }
}

/*
 * Click handler that flips the boolean in showPwdState through UsernameDialogState's getter and
 * setter.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

class TogglePasswordVisibility(
    private val showPwdState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        UsernameDialogState.setShowPwd(showPwdState, !UsernameDialogState.getShowPwd(showPwdState))
    }
}

/*
 * Click handler that flips the boolean in showPwdState through SecurityScreen9State's getter and
 * setter.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

class TogglePasswordVisibility(
    private val showPwdState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        SecurityScreen9State.setShowPwd(showPwdState, !SecurityScreen9State.getShowPwd(showPwdState))
    }
}

/*
 * Flips the password visibility flag, so true becomes false and false becomes true.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

internal class AggBindGroupTogglePassword(
    private val showPwdState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = setShowPwd(showPwdState, !getShowPwd(showPwdState))
}

/*
 * Text-change callback that stores the typed password and empties the error message, so any
 * earlier error goes away once the user starts editing.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

internal class AggBindGroupPasswordChange(
    private val pwdState: MutableState<String>,
    private val errState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setPwd(pwdState, it)
        setErr(errState, "")
    }
}

/*
 * A (String) -> Unit callback that forwards each new code value to setForgotPasswordCode with its
 * held state.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.runtime.MutableState

internal class ForgotPasswordCodeChange(
    private val code: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setForgotPasswordCode(code, value)
    }
}

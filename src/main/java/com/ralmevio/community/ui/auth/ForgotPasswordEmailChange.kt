/*
 * A (String) -> Unit callback that forwards each new email value to setForgotPasswordEmail with
 * its held state.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.runtime.MutableState

internal class ForgotPasswordEmailChange(
    private val email: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setForgotPasswordEmail(email, value)
    }
}

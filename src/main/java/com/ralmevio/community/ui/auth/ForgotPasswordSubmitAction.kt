/*
 * Submits a password reset in a coroutine launched from the given scope. It raises the shared
 * submitting flag, then calls resetPassword with the trimmed email and code and the untrimmed new
 * password. The outcome is reported through the snackbar, and only a success also calls onDismiss.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.ResetPasswordIn
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ForgotPasswordSubmitAction(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val onDismiss: () -> Unit,
    private val submitting: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val code: MutableState<String>,
    private val newPwd: MutableState<String>,
    private val api: ApiService
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            setForgotPasswordSubmitting(submitting, true)
            when (val result = safeCall {
                api.resetPassword(
                    ResetPasswordIn(
                        email = forgotPasswordEmail(email).trim(),
                        code = forgotPasswordCode(code).trim(),
                        newPassword = forgotPasswordNewPassword(newPwd)
                    )
                )
            }) {
                is ApiResult.Ok -> {
                    // showSnackbar suspends until the message is dismissed or times out, so
                    // onDismiss runs only after that.
                    snackbar.showSnackbar("密码已重置，请用新密码登录")
                    onDismiss()
                }

                is ApiResult.Err -> snackbar.showSnackbar(result.message)
            }
            // This runs after either branch, so the flag stays true until its snackbar closes.
            setForgotPasswordSubmitting(submitting, false)
        }
    }
}

/*
 * Requests a reset verification code for the trimmed email, in a coroutine launched from the given
 * scope. On Ok, it sets the countdown to 60 and then shows a confirmation. On Err, it shows the
 * returned message and leaves the countdown unchanged.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.SendCodeIn
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SendCodeAction(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val email: MutableState<String>,
    private val countdown: MutableIntState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            when (val result = safeCall {
                api.sendCode(
                    SendCodeIn(
                        email = forgotPasswordEmail(email).trim(),
                        purpose = "reset"
                    )
                )
            }) {
                is ApiResult.Ok -> {
                    // This is set before showSnackbar, which suspends until the message closes, so
                    // the countdown changes at once.
                    setForgotPasswordCountdown(countdown, 60)
                    snackbar.showSnackbar("验证码已发送")
                }

                is ApiResult.Err -> snackbar.showSnackbar(result.message)
            }
        }
    }
}

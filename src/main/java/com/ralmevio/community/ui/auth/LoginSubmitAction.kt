/*
 * Submits the auth form as a zero-argument function that can serve as a click handler. It defers
 * to requireAgreed with the agreement state, and its onAgreed callback launches a coroutine that
 * sets the shared loading flag, then sends either a login or a register request wrapped by
 * safeCall. Success goes to saveAndEnter and errors go to the snackbar, and loading is cleared
 * afterwards.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.RegisterIn
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoginSubmitAction(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val loadingState: MutableState<Boolean>,
    private val isRegisterState: MutableState<Boolean>,
    private val usernameState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val nicknameState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val api: ApiService,
    private val onLoggedIn: () -> Unit,
    private val agreedState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        requireAgreed(
            scope = scope,
            agreedState = agreedState,
            snackbarHostState = snackbarHostState,
            onAgreed = {
                scope.launch {
                    loadingState.value = true
                    // Login passes the state holders themselves, while registration builds
                    // RegisterIn here from a snapshot of the fields.
                    val result = if (!isRegisterState.value) {
                        safeCall { loginRequest(api, usernameState, passwordState) }
                    } else {
                        val username = usernameState.value.trim()
                        // The password is kept untrimmed, but the optional fields are trimmed and
                        // blanks become null: a nickname of "  " trims to "", and ifBlank turns
                        // that into null.
                        val password = passwordState.value
                        val nickname = nicknameState.value.trim().ifBlank { null }
                        val email = emailState.value.trim().ifBlank { null }
                        val code = codeState.value.trim().ifBlank { null }
                        safeCall { registerRequest(api, RegisterIn(username, password, nickname, email, code)) }
                    }
                    when (result) {
                        is ApiResult.Ok -> saveAndEnter(onLoggedIn, result.data)
                        is ApiResult.Err -> snackbarHostState.showSnackbar(result.message)
                    }
                    // showSnackbar suspends until the message is dismissed, so after an error the
                    // spinner stays visible until then.
                    loadingState.value = false
                }
            }
        )
    }
}

/*
 * Checks the password-change form on click and, if it passes, sends the old and new passwords to
 * the server in a coroutine on scope. Validation and server errors both land in errState.
 * loadingState is true for the whole request, and a successful change shows a snackbar before
 * dlgState is set to 0.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.ChangePasswordIn
import com.ralmevio.community.data.safeCall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SubmitPasswordClick(
    private val scope: CoroutineScope,
    private val newPasswordState: MutableState<String>,
    private val newPassword2State: MutableState<String>,
    private val errState: MutableState<String>,
    private val oldPasswordState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val snackbarHost: SnackbarHostState,
    private val api: ApiService,
    private val dlgState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // The checks run in order: a mismatch between the two new-password fields is reported
        // before a match with the old password, and either one stops the request.
        if (PasswordDialogState.getNewPassword(newPasswordState) != PasswordDialogState.getNewPassword2(newPassword2State)) {
            PasswordDialogState.setError(errState, "两次输入的新密码不一致")
        } else if (PasswordDialogState.getNewPassword(newPasswordState) == PasswordDialogState.getOldPassword(oldPasswordState)) {
            PasswordDialogState.setError(errState, "新密码不能与原密码相同")
        } else {
            // Set before launch, so the loading flag is already true when the click returns.
            PasswordDialogState.setLoading(loadingState, true)
            scope.launch {
                // safeCall wraps the call's outcome in an ApiResult, which the when below splits
                // into Ok and Err.
                val r = safeCall {
                    api.changePassword(
                        ChangePasswordIn(
                            PasswordDialogState.getOldPassword(oldPasswordState),
                            PasswordDialogState.getNewPassword(newPasswordState)
                        )
                    )
                }
                when (r) {
                    is ApiResult.Ok -> {
                        // showSnackbar suspends until the snackbar is dismissed, so dlgState
                        // changes only after that.
                        snackbarHost.showSnackbar("密码已修改，请牢记新密码")
                        setDialogState(dlgState, 0)
                    }
                    is ApiResult.Err -> PasswordDialogState.setError(errState, r.message)
                }
                // Runs after both branches, so loading is cleared after a success and after an
                // error.
                PasswordDialogState.setLoading(loadingState, false)
            }
        }
    }
}

/*
 * Wraps the email-change submit as a no-argument callback. It checks the inputs synchronously and
 * writes the first problem to err. Only when both checks pass does it set loading and launch
 * submitNewEmail, which clears loading later.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Compose 回调：提交换绑邮箱 */
internal class ConfirmEmailAction(
    private val scope: CoroutineScope,
    private val newE: MutableState<String>,
    private val err: MutableState<String>,
    private val code: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val snackbarHost: SnackbarHostState,
    private val api: ApiService,
    private val curEmail: MutableState<String>,
    private val dlg: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // This is a loose check: any text containing both "@" and "." passes, so "a.b@" is
        // accepted.
        if (!newE.value.contains("@") || !newE.value.contains(".")) { err.value = "请输入正确的邮箱地址"; return }
        if (code.value.isBlank()) { err.value = "请输入邮箱收到的验证码"; return }
        // Set before launching, while submitNewEmail resets it on either outcome.
        loading.value = true
        scope.launch {
            submitNewEmail(snackbarHost, api, newE, code, curEmail, dlg, err, loading)
        }
    }
}

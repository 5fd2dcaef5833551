/*
 * Handles the confirm click of the change-password dialog: each call launches a coroutine in scope
 * that sends the current oldP and newP values through safeCall and reports the result on the
 * snackbar.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.ChangePasswordIn
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 改密弹窗「确认」onClick：成功后提示并关闭弹窗 */
internal class ChangePasswordClick(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val oldP: MutableState<String>,
    private val newP: MutableState<String>,
    private val dlg: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Both values are read when the coroutine starts, so whatever OldPasswordChanged and
            // NewPasswordChanged last stored is sent.
            when (val r = safeCall { api.changePassword(ChangePasswordIn(oldP.value, newP.value)) }) {
                is ApiResult.Ok -> {
                    snackbar.showSnackbar("密码已修改")
                    // showSnackbar suspends until the message is dismissed or times out, so dlg
                    // becomes 0 only afterwards; on Err, dlg is left unchanged.
                    dlg.value = 0
                }
                is ApiResult.Err -> snackbar.showSnackbar(r.message)
            }
        }
    }
}

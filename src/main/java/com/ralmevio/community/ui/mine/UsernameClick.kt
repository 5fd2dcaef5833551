/*
 * Handles the confirm click of the username dialog: each call launches a coroutine that sends newU
 * and the password pwd through safeCall, then shows the outcome on the snackbar.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.ChangeUsernameIn
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 用户名弹窗「确认」onClick：成功后提示并关闭弹窗 */
internal class UsernameClick(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val newU: MutableState<String>,
    private val pwd: MutableState<String>,
    private val dlg: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Both states are read when the coroutine runs, so the latest edited values are sent.
            when (val r = safeCall { api.changeUsername(ChangeUsernameIn(newU.value, pwd.value)) }) {
                is ApiResult.Ok -> {
                    snackbar.showSnackbar("用户名已修改")
                    // This runs only after the success snackbar finishes, because showSnackbar
                    // suspends; on Err, dlg is not changed.
                    dlg.value = 0
                }
                is ApiResult.Err -> snackbar.showSnackbar(r.message)
            }
        }
    }
}

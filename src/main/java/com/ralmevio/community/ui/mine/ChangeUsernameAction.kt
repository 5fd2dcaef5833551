/*
 * Renames the user inside a coroutine on the given scope and reports through shared Compose state
 * holders. Calling invoke marks loading, sends the password and trimmed new name, then either
 * updates the shown name, re-fetches the current user and resets the dialog state, or stores the
 * error message.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.ChangeUsernameIn
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 用户名重命名；成功后刷新 currentUser 缓存
internal class ChangeUsernameAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val snackbarHost: SnackbarHostState,
    private val api: ApiService,
    private val newUsername: MutableState<String>,
    private val password: MutableState<String>,
    private val curUsername: MutableState<String>,
    private val dialog: MutableIntState,
    private val error: MutableState<String>,
) {
    operator fun invoke() {
        loading.value = true
        // invoke returns right away, with loading already true; the steps below run later in the
        // coroutine.
        scope.launch {
            // 1) 改用户名
            val r = safeCall { api.changeUsername(ChangeUsernameIn(newUsername.value.trim(), password.value)) }
            when (r) {
                is ApiResult.Ok -> {
                    // 用户名已改：直接刷新本地缓存
                    curUsername.value = newUsername.value.trim()
                    // 2) 重新拉取当前用户并写入缓存
                    val me = safeCall { api.me() }
                    if (me is ApiResult.Ok) {
                        // A failed re-fetch leaves the cached user JSON unchanged, and the rename
                        // is still reported as done.
                        RalmevioApp.store.currentUserJson = Gson().toJson(me.data)
                    }
                    // showSnackbar suspends until the message is dismissed, so resetting the
                    // dialog state and loading waits for it.
                    snackbarHost.showSnackbar("用户名已修改")
                    dialog.value = 0
                }
                is ApiResult.Err -> error.value = r.message
            }
            // Runs after either branch, so loading is cleared on both success and error.
            loading.value = false
        }
    }
}

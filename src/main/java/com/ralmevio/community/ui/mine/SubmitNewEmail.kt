/*
 * Checks the new address and its code with verifyEmailCode. On success, it stores the trimmed
 * address in curEmail, re-reads the user with getMe, caches that user as JSON, shows a snackbar
 * and closes the dialog. On error, it writes the message to err. loading is cleared on both paths.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.Gson
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.safeCall

/** 提交新邮箱与验证码；成功后更新 curEmail 并刷新本地缓存 */
internal suspend fun submitNewEmail(
    snackbar: SnackbarHostState,
    api: ApiService,
    newE: MutableState<String>,
    code: MutableState<String>,
    curEmail: MutableState<String>,
    dlg: MutableIntState,
    err: MutableState<String>,
    loading: MutableState<Boolean>,
) {
    // verifyEmailCode trims what it sends, and the trimmed form is what gets stored.
    when (val res = safeCall { verifyEmailCode(api, newE.value, code.value) }) {
        is ApiResult.Ok -> {
            curEmail.value = newE.value.trim()
            // 刷新本地缓存
            safeCall { api.me() }.let { if(it is ApiResult.Ok) RalmevioApp.store.currentUserJson = Gson().toJson(it.data) }
            // showSnackbar suspends until the snackbar is dismissed, so dlg and loading reset only
            // afterwards. A failed getMe still ends here, leaving the cache unchanged.
            snackbar.showSnackbar("邮箱已换绑"); dlg.intValue = 0; loading.value = false
        }
        is ApiResult.Err -> { err.value = res.message; loading.value = false }
    }
}

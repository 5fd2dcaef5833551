/*
 * Fetches a calculation captcha. On success, the question and token go into their states; on
 * error, the message is shown as a snackbar.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.safeCall

/** 从服务器请求计算验证码题目 */
internal suspend fun requestCaptcha(
    snackbar: SnackbarHostState,
    bCaptchaQ: MutableState<String>,
    bCaptchaToken: MutableState<String>,
    bCaptchaLoading: MutableState<Boolean>,
) {
    when (val res = safeCall { fetchCaptcha() }) {
        is ApiResult.Ok -> { bCaptchaQ.value = res.data.question; bCaptchaToken.value = res.data.token }
        is ApiResult.Err -> snackbar.showSnackbar(res.message)
    }
    // Cleared on both paths, and after the snackbar is dismissed on error.
    bCaptchaLoading.value = false
}

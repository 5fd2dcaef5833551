/*
 * Raises bCaptchaLoading while captchaRequest runs. On success it hides the challenge, tells the
 * user to check the new mailbox and sets cd to 60. On an error it shows the message and loads a
 * fresh question and token.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.safeCall

// 发送验证码
suspend fun sendCaptcha(
    snackbarHost: SnackbarHostState,
    bCaptchaLoading: MutableState<Boolean>,
    api: ApiService, ans: Int?, newE: MutableState<String>,
    bCaptchaToken: MutableState<String>,
    bCaptchaShow: MutableState<Boolean>,
    cd: MutableIntState,
    bCaptchaQ: MutableState<String>,
    bCaptchaInput: MutableState<String>
) {
    bCaptchaLoading.value = true
    val r = safeCall { captchaRequest(api, ans, newE, bCaptchaToken) }
    // Cleared before the branch, so the flag drops on both success and error.
    bCaptchaLoading.value = false
    when (r) {
        is ApiResult.Ok -> {
            bCaptchaShow.value = false
            snackbarHost.showSnackbar("验证码已发送，请查收新邮箱")
            cd.intValue = 60
        }
        is ApiResult.Err -> {
            snackbarHost.showSnackbar(r.message)
            // 出错后重新获取一道验证题，并清空已输入的答案
            safeCall { fetchCaptcha() }.let {
                if (it is ApiResult.Ok) {
                    bCaptchaQ.value = it.data.question
                    // The new token replaces the old one, so the next answer pairs with the new
                    // question.
                    bCaptchaToken.value = it.data.token
                    bCaptchaInput.value = ""
                }
            }
        }
    }
}

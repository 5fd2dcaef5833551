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

/** 注册表单「获取验证码」：按注册用途发送邮箱验证码，成功后倒计时 60 秒。 */
internal class OutlinedButtonClick(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val email: MutableState<String>,
    private val countdown: MutableIntState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            when (val result = safeCall { api.sendCode(SendCodeIn(email = email.value.trim(), purpose = "register")) }) {
                is ApiResult.Ok -> {
                    countdown.intValue = 60
                    snackbar.showSnackbar("验证码已发送")
                }
                is ApiResult.Err -> snackbar.showSnackbar(result.message)
            }
        }
    }
}

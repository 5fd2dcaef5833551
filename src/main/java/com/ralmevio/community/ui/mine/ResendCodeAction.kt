/*
 * Handles clicks on the code button by launching resendCode in scope with snackbar, api, newE and
 * cd, so the suspending work runs outside the click callback.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 「获取」验证码按钮 onClick：在 scope 中发起发码 */
internal class ResendCodeAction(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val newE: MutableState<String>,
    private val cd: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Each click starts its own coroutine, and this class does not check cd first.
        scope.launch { resendCode(snackbar, api, newE, cd) }
    }
}

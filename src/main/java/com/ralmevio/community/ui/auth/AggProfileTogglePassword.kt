/*
 * Click handler that flips the shared password-visibility flag each time it runs.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.runtime.MutableState

/** 切换密码可见性 */
internal class AggProfileTogglePassword(
    private val showPwd: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showPwd.value = !showPwd.value
    }
}

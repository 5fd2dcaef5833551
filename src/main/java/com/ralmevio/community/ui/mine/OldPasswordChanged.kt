/*
 * Stores each edited text in oldP, which ChangePasswordClick sends as the old password.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

/** 改密弹窗旧密码输入 */
internal class OldPasswordChanged(
    private val oldP: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        oldP.value = text
    }
}

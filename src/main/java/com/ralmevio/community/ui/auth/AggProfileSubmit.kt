/*
 * Validates the shared form state and, only when it passes, sends the cleaned values to onSubmit;
 * failing input returns with no message.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.runtime.MutableState

/** 完成注册 */
internal class AggProfileSubmit(
    private val onSubmit: (username: String, password: String, nickname: String, avatar: String) -> Unit,
    private val username: MutableState<String>,
    private val password: MutableState<String>,
    private val nickname: MutableState<String>,
    private val avatarUrl: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        // Length is counted after trimming, so " ab " with 2 real characters is rejected.
        if (username.value.trim().length < 3) return
        if (password.value.length < 6) return
        // Username and nickname are sent trimmed; password and avatar URL are sent as typed.
        onSubmit(
            username.value.trim(),
            password.value,
            nickname.value.trim(),
            avatarUrl.value,
        )
    }
}

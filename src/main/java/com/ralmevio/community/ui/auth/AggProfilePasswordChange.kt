/*
 * Copies each password edit into the shared state unchanged; its length is checked only on submit.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.runtime.MutableState

/** 密码变化 */
internal class AggProfilePasswordChange(
    private val password: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        password.value = it
    }
}

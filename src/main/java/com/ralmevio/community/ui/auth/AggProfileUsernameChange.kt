/*
 * Username input handler that stores new text in the shared state.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.runtime.MutableState

/** 用户名变化 */
internal class AggProfileUsernameChange(
    private val username: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        // An edit that makes the text longer than 20 characters is dropped, and the previous value
        // stays.
        if (it.length <= 20) username.value = it
    }
}

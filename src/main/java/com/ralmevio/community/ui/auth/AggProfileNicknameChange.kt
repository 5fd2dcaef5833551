/*
 * Nickname input handler that stores edits in the shared state.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.runtime.MutableState

/** 昵称变化 */
internal class AggProfileNicknameChange(
    private val nickname: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        // Uses the same 20-character cap as username; longer edits are ignored, and trimming
        // happens only on submit.
        if (it.length <= 20) nickname.value = it
    }
}

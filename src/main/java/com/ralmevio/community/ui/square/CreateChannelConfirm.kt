/*
 * Confirm action for the create-channel dialog: it passes the current name and intro, with
 * surrounding whitespace trimmed, to onCreate.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

/** 确认创建频道动作 */
internal class CreateChannelConfirm(
    private val onCreate: (String, String) -> Unit,
    private val nameState: MutableState<String>,
    private val introState: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        onCreate(nameState.value.trim(), introState.value.trim())
    }
}

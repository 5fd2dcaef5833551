/*
 * Guards edits to shared comment text state.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.MutableState

// Accepts the new text only while it stays within 1000 characters.
private class CommentTextLimit(
    private val text: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Longer values are dropped whole, not truncated, and the state keeps its previous value.
        if (value.length <= 1_000) {
            text.value = value
        }
    }
}

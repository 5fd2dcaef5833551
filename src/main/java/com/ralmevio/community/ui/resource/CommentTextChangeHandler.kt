/*
 * Copies each text-field edit into the shared MutableState exactly as typed, with no trimming or
 * filtering.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.MutableState

internal class CommentTextChangeHandler(
    private val commentTextState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(it: String) {
        commentTextState.value = it
    }
}

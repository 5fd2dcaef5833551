/*
 * Handles the submit action for a comment by posting the shared comment text for resource rid in
 * the given coroutine scope and reporting the result in the snackbar. On success it clears the
 * input and passes rid and commentsState to loadComments. On failure it shows the error message
 * and leaves the text in place.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResourceCommentIn
import com.ralmevio.community.data.ResourceCommentOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ResourceDetailSubmitClick(
    private val scope: CoroutineScope,
    private val commentTextState: MutableState<String>,
    private val snackbar: SnackbarHostState,
    private val rid: Int,
    private val commentsState: MutableState<List<ResourceCommentOut>>
) : () -> Unit {

    override fun invoke() {
        // Blank input sends no request and shows no message.
        if (commentTextState.value.isBlank()) return

        // The trimmed text is captured before the launch, so edits made while the request is
        // pending don't change what is posted.
        val content = commentTextState.value.trim()
        scope.launch {
            when (val result = safeCall { Repo.api.addResourceComment(rid, ResourceCommentIn(content)) }) {
                is ApiResult.Ok -> {
                    commentTextState.value = ""
                    snackbar.showSnackbar("\u8bc4\u8bba\u5df2\u53d1\u5e03")
                    loadComments(rid, commentsState)
                }

                is ApiResult.Err -> snackbar.showSnackbar(result.message)
            }
        }
    }
}

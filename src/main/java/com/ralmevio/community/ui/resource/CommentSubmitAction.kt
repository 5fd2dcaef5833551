/*
 * Coroutine body that posts a comment for resource rid and then branches on the ApiResult it gets
 * back. On success it clears the input, confirms with a snackbar and reloads the comment list into
 * the shared state. On error it shows the returned message.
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

internal class CommentSubmitAction(
    private val snackbar: SnackbarHostState,
    private val rid: Int,
    private val txt: String,
    private val commentText: MutableState<String>,
    private val comments: MutableState<List<ResourceCommentOut>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val r = safeCall { Repo.api.addResourceComment(rid, ResourceCommentIn(txt)) }
        if (r is ApiResult.Ok) {
            commentText.value = ""
            snackbar.showSnackbar("评论已发布")
            // The reload starts only after the snackbar is dismissed, because showSnackbar
            // suspends until then.
            loadComments(rid, comments)
        } else if (r is ApiResult.Err) {
            snackbar.showSnackbar(r.message)
        }
    }
}

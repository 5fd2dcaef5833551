/*
 * Deletes a comment asynchronously: each call launches a coroutine on the given scope and sends
 * the delete request through safeCall. The outcome is reported in a snackbar, and a successful
 * delete reloads this resource's comment list into the shared state.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ResourceCommentOut
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.UiComment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 删除评论 */
private class CommentDeleteHandler(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val rid: Int,
    private val comments: MutableState<List<ResourceCommentOut>>,
) : (UiComment) -> Unit {
    override fun invoke(c: UiComment) {
        scope.launch {
            // Any result other than ApiResult.Err counts as success. Because showSnackbar suspends
            // until the snackbar is dismissed, the comment list reloads only after the
            // confirmation goes away.
            when (val r = safeCall { deleteCommentRequest(c) }) {
                is ApiResult.Err -> snackbar.showSnackbar(r.message)
                else -> { snackbar.showSnackbar("已删除"); loadComments(rid, comments) }
            }
        }
    }
}

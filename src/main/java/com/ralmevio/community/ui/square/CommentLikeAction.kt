/*
 * Sends a like for a single comment from a no-argument callback. Invoking it launches a coroutine
 * on the given scope and passes the comment's id to likeComment. On Ok it calls reload with the
 * moment, comment list, liked, likeCount and loading states, so the caller sees them through the
 * shared state objects. On Err it only shows the result's message in the snackbar.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.CommentOut
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implementing () -> Unit lets an instance be passed wherever a plain lambda callback is expected,
 * and every call starts its own request.
 */
internal class CommentLikeAction(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val c: CommentOut,
    private val momentId: Int,
    private val moment: MutableState<MomentOut?>,
    private val comments: MutableState<List<CommentOut>>,
    private val liked: MutableState<Boolean>,
    private val likeCount: MutableIntState,
    private val loading: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The when is exhaustive over Ok and Err, and this class never writes liked or
            // likeCount directly; any change to them comes from reload after a successful request.
            when (val result = safeCall { api.likeComment(c.id) }) {
                is ApiResult.Ok -> reload(
                    snackbar = snackbar,
                    api = api,
                    momentId = momentId,
                    moment = moment,
                    comments = comments,
                    liked = liked,
                    likeCount = likeCount,
                    loading = loading
                )
                is ApiResult.Err -> snackbar.showSnackbar(result.message)
            }
        }
    }
}

/*
 * Sends a like for a reply inside a coroutine the caller already owns, then reloads the shared
 * moment, comment and like states through reload on success. On failure it shows the error text in
 * the snackbar and changes no state.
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

/**
 * As a suspend function with no scope of its own, it must be called from a coroutine, and it
 * returns only after reload or showSnackbar finishes.
 */
private suspend fun replyLike(
    snackbar: SnackbarHostState,
    api: ApiService,
    rp: CommentOut,
    momentId: Int,
    moment: MutableState<MomentOut?>,
    comments: MutableState<List<CommentOut>>,
    liked: MutableState<Boolean>,
    likeCount: MutableIntState,
    loading: MutableState<Boolean>
) {
    // The reply is liked by its own id through the same likeComment endpoint used for top-level
    // comments.
    when (val result = safeCall { api.likeComment(rp.id) }) {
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

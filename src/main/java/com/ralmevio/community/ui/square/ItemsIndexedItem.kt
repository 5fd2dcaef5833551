/*
 * Draws one row of a lazily composed comment list as a CommentItem and connects its actions to the
 * shared screen state passed into the constructor. The reply and delete actions defined here run
 * in coroutineScope through safeCall. On success they call reload with moment, comments, liked,
 * likeCount and loading, so all of those refresh together. On failure the error message goes to
 * snackbar. The reply choice is written to replyTo, and the row is skipped when Compose reports
 * that its inputs are unchanged.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.CommentIn
import com.ralmevio.community.data.CommentOut
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ItemsIndexedItem(private val items: List<CommentOut>, private val myId: Int, private val replyTo: MutableState<CommentOut?>, private val coroutineScope: CoroutineScope, private val snackbar: SnackbarHostState, private val api: ApiService, private val momentId: Int, private val moment: MutableState<MomentOut?>, private val comments: MutableState<List<CommentOut>>, private val liked: MutableState<Boolean>, private val likeCount: MutableIntState, private val loading: MutableState<Boolean>) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Change flags for scope and index; the item is skipped when neither changed
        var dirty = changed
        // When the caller has not already classified scope, the composer compares it: 4 means
        // changed and 2 means the same.
        dirty =
            if ((changed and 14) == 0) (dirty or (if ((composer.changed(
                    scope
                ))
            ) 4 else 2)) else dirty
        // The index flags use the next bit group: 32 means changed and 16 means the same.
        dirty =
            if ((changed and 112) == 0) (dirty or (if ((composer.changed(
                    index
                ))
            ) 32 else 16)) else dirty
        // The row is skipped only when the masked flags equal 146 and the composer is skipping.
        // Any other combination recomposes the row.
        if ((dirty and 731) != 146 || !composer.skipping) {
            // The index comes from the lazy list, so it must lie within items.
            val c = items[index]
            CommentItem(
                c,
                myId,
                onReplyClick(c, replyTo),
                onCommentLike(
                    c, momentId, coroutineScope,
                    snackbar,
                    api,
                    moment, comments, liked, likeCount, loading
                ),
                onCommentMore(
                    c, momentId, coroutineScope,
                    snackbar,
                    api,
                    moment, comments, liked, likeCount, loading
                ),
                { rp: CommentOut -> coroutineScope.launch {
                    // Posts a new comment built from the tapped comment's id and username. Success
                    // reloads the whole moment instead of patching the list.
                    val r = safeCall { api.createComment(momentId, CommentIn(rp.id, rp.username)) }
                    when (r) {
                        is ApiResult.Ok -> reload(
                            snackbar,
                            api,
                            momentId,
                            moment, comments, liked, likeCount, loading
                        )
                        is ApiResult.Err -> snackbar.showSnackbar(r.message)
                    }
                } },
                { rp: CommentOut -> coroutineScope.launch {
                    // Deletes by comment id, then reloads everything on success, just as a new
                    // reply does.
                    val r = safeCall { api.deleteComment(rp.id) }
                    when (r) {
                        is ApiResult.Ok -> reload(
                            snackbar,
                            api,
                            momentId,
                            moment, comments, liked, likeCount, loading
                        )
                        is ApiResult.Err -> snackbar.showSnackbar(r.message)
                    }
                } },
                remember { { c: CommentOut ->
                    setReplyTo(
                        c,
                        replyTo
                    )
                } }
            )
        } else {
            // Keeps the output already composed for this row without running any of the calls
            // above.
            composer.skipToGroupEnd()
        }
    }
}

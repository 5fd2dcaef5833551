/*
 * Supplies the content of the moment detail screen's lazy list, as an object that can be passed
 * wherever a LazyListScope content lambda is expected. invoke adds rows in a fixed order and reads
 * state holders the caller owns, such as the like flag and count, the comment list and the moment
 * itself. Row callbacks launch coroutines in the given scope, call ApiService, and write the
 * results back into those holders so the caller's composition redraws. Errors are caught and shown
 * through the snackbar.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.CommentOut
import com.ralmevio.community.data.MomentOut

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Builds the detail list: post card, comment header, comments (or empty hint) and a bottom spacer.
internal class DetailScreenContent(
    private val moment: MomentOut,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val momentId: Int,
    private val liked: MutableState<Boolean>,
    private val likeCount: MutableIntState,
    private val comments: MutableState<List<CommentOut>>,
    private val myId: Int,
    private val replyTo: MutableState<CommentOut?>,
    private val momentState: MutableState<MomentOut?>,
    private val loading: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    /**
     * Each call reads comments.value, so the rows added here follow whatever list the holders
     * contain at that moment.
     */
    override fun invoke(lazyColumn: LazyListScope) {
            lazyColumn.item {
                // The card is given plain values read from the liked and likeCount holders, so it
                // updates only when onLike writes new values into them.
                OpPostingCardContent(
                    moment = moment,
                    onMore = {
                        scope.launch {
                            snackbar.showSnackbar("操作：点赞、分享、举报 — 需对接后端接口")
                        }
                    },
                    onLike = {
                        scope.launch {
                            // Both values come from the server's response rather than being
                            // flipped locally. If the call throws, neither holder changes.
                            try {
                                val res = api.likeMoment(momentId)
                                liked.value = res.liked
                                likeCount.intValue = res.likeCount
                            } catch (_: Exception) {
                                snackbar.showSnackbar("操作失败")
                            }
                        }
                    },
                    onShare = {
                        scope.launch {
                            snackbar.showSnackbar("操作：点赞、分享、举报 — 需对接后端接口")
                        }
                    },
                    onReport = {
                        scope.launch {
                            snackbar.showSnackbar("操作：点赞、分享、举报 — 需对接后端接口")
                        }
                    },
                    liked = liked.value,
                    likeCount = likeCount.intValue,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
            }
            // The count is the size of the whole comments list. Replies are separate entries in
            // that list, distinguished by a non-null parentId, so they are included in the number.
            lazyColumn.item {
                Text(
                    text = "评论 (${comments.value.size})",
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(16.dp)
                )
            }
            // When the list is empty, a single hint row replaces the comment rows. The header
            // above still shows a count of 0.
            if (comments.value.isEmpty()) {
                lazyColumn.item {
                    Text(
                        text = "暂无评论",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(16.dp)
                    )
                }
            } else {
                val items = comments.value
                // Rows are keyed by comment id and the index is ignored. This keeps each row's
                // state attached to its comment when the list is refetched or filtered. LazyColumn
                // requires keys to be unique, so two comments with the same id in one list are not
                // allowed.
                val key = { _: Int, item: CommentOut -> item.id }
                lazyColumn.itemsIndexed(
                    items = items,
                    key = key
                ) { index, item ->
                    CommentRowLayout(
                        item = item,
                        isMine = item.userId == myId,
                        isReply = item.parentId != null,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
                        onReply = { replyTo.value = it },
                        onReport = {
                            scope.launch {
                                snackbar.showSnackbar("举报已提交，我们会尽快处理")
                            }
                        },
                        onDelete = {
                            scope.launch {
                                try {
                                    // The server delete runs first. If it throws, the outer catch
                                    // shows the failure message and leaves both the count and the
                                    // list unchanged.
                                    api.deleteComment(it.id)
                                    val m = momentState.value
                                    // The count is clamped at zero: a commentCount of 0 becomes -1
                                    // and then 0. If the moment has not loaded yet (null), this
                                    // step is skipped.
                                    if (m != null) momentState.value = m.copy(commentCount = (m.commentCount - 1).coerceAtLeast(0))
                                    // The list is refetched from the server rather than edited in
                                    // place, so replies removed with their parent also disappear.
                                    // If the refetch fails, the comment and its direct replies are
                                    // removed from the shown list instead.
                                    comments.value = try {
                                        flatComments(api.comments(momentId))
                                    } catch (_: Exception) {
                                        // For example, deleting comment 5 drops comment 5 and any
                                        // row whose parentId is 5. A reply to one of those replies
                                        // keeps its row.
                                        comments.value.filter { c -> c.id != it.id && c.parentId != it.id }
                                    }
                                } catch (_: Exception) { snackbar.showSnackbar("删除失败") }
                            }
                        },
                        onLike = {
                            CommentLikeAction(scope, snackbar, api, it, momentId, momentState, comments, liked, likeCount, loading)()
                        }
                    )
                }
            }
            // Leaves 80 dp of empty space after the last comment or the hint row.
            lazyColumn.item {
                Spacer(Modifier.height(80.dp))
            }
    }
}

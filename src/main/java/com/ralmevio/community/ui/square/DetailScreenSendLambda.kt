/*
 * Posts the current input as a comment on one moment, as a reply when a reply target is set,
 * inside a coroutine on the supplied scope. On success it clears the input and reply target,
 * refetches and flattens the comment list, then calls reload to refresh the moment, like and
 * loading states. On failure it shows the error message in the snackbar.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.CommentCreateIn
import com.ralmevio.community.data.CommentOut
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 发送评论：成功后清空输入与回复对象，刷新评论列表并重新加载动态；失败时弹出提示。 */
class DetailScreenSendLambda(
  private val scope: CoroutineScope,
  private val inputState: MutableState<String>,
  private val api: ApiService,
  private val momentId: Int,
  private val snackbar: SnackbarHostState,
  private val replyToState: MutableState<CommentOut?>,
  private val commentsState: MutableState<List<CommentOut>>,
  private val momentState: MutableState<MomentOut?>,
  private val likedState: MutableState<Boolean>,
  private val likeCountState: MutableIntState,
  private val loadingState: MutableState<Boolean>,
) : () -> Unit {

  override fun invoke() {
    // Blank or whitespace-only input sends nothing and launches no coroutine.
    if (getInput(inputState).isBlank()) return
    scope.launch {
      // The input is read again inside the coroutine and trimmed; the reply id is null when no
      // reply target is set.
      when (val r = safeCall {
        api.createComment(
          momentId,
          CommentCreateIn(getInput(inputState).trim(), getReplyTo(replyToState)?.id),
        )
      }) {
        is ApiResult.Ok -> {
          setInput(inputState, "")
          setReplyTo(replyToState, null)
          val list = api.comments(momentId)
          // When the refetch returns null, the existing comments are flattened again instead.
          setComments(commentsState, flatComments(list ?: getComments(commentsState)))
          reload(
            snackbar,
            api,
            momentId,
            momentState,
            commentsState,
            likedState,
            likeCountState,
            loadingState,
          )
        }
        is ApiResult.Err -> snackbar.showSnackbar(r.message)
      }
    }
  }
}

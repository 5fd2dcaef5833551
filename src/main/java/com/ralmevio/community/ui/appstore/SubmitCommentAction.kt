package com.ralmevio.community.ui.appstore

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.AppCommentIn
import com.ralmevio.community.data.AppCommentOut
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 评论提交回调：评论内容为空白直接返回，否则发请求，成功后清空并 reload，失败 snackbar。 */
internal class SubmitCommentAction(
    private val scope: CoroutineScope,
    private val commentText: androidx.compose.runtime.MutableState<String>,
    private val snackbar: androidx.compose.material3.SnackbarHostState,
    private val api: com.ralmevio.community.data.ApiService,
    private val appOut: com.ralmevio.community.data.AppOut,
    private val rating: androidx.compose.runtime.MutableIntState,
    private val appId: Int,
    private val appState: androidx.compose.runtime.MutableState<com.ralmevio.community.data.AppOut?>,
    private val commentsState: androidx.compose.runtime.MutableState<List<com.ralmevio.community.data.AppCommentOut>>,
    private val loadingState: androidx.compose.runtime.MutableState<Boolean>,
    // 详情页的刷新函数
    private val reload: suspend (
        SnackbarHostState,
        ApiService,
        Int,
        MutableState<AppOut?>,
        MutableState<List<AppCommentOut>>,
        MutableState<Boolean>,
    ) -> Unit,
) : () -> Unit {
    /**
     * Because the class itself is a `() -> Unit`, an instance can be passed wherever a no-argument
     * callback is expected, and each call runs this body.
     */
    override fun invoke() {
        // Empty or whitespace-only text, such as "  ", returns without sending a request or
        // showing a snackbar.
        if (commentText.value.isBlank()) return
        // The request runs in a coroutine on the given scope, so invoke returns at once.
        scope.launch {
            // The text and rating are read when the coroutine runs, and the result is matched on
            // ApiResult as produced by safeCall.
            when (val r = safeCall { api.addAppComment(appOut.id, AppCommentIn(commentText.value, rating.intValue)) }) {
                is ApiResult.Ok -> {
                    // The text is cleared only on success, so after an error it stays in place for
                    // another try.
                    commentText.value = ""
                    // The reload receives the same state holders, which lets it update the app,
                    // the comment list and the loading flag.
                    reload(snackbar, api, appId, appState, commentsState, loadingState)
                }
                is ApiResult.Err -> snackbar.showSnackbar(r.message)
            }
        }
    }
}

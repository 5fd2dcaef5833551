/*
 * Submits a channel creation request and reports the result in the snackbar. On success it hides
 * the create dialog, shows a pending-review notice and reloads the shared channel lists; on
 * failure it shows only the error message and leaves the dialog open.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.ChannelCreateIn
import com.ralmevio.community.data.safeCall

import kotlinx.coroutines.CoroutineScope

// ==================== 创建频道动作 ====================
/** 提交创建频道申请 */
internal class CreateChannelAction(
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val name: String,
    private val intro: String,
    private val showCreateState: MutableState<Boolean>,
    private val allState: MutableState<List<Channel>>,
    private val joinedState: MutableState<List<Channel>>,
    private val mineState: MutableState<List<Channel>>,
    private val loadingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        when (val r = safeCall { api.createChannel(ChannelCreateIn(name = name, intro = intro)) }) {
            is ApiResult.Ok -> {
                showCreateState.value = false
                // showSnackbar suspends until the message is dismissed or times out, so the reload
                // below starts only after that.
                snackbar.showSnackbar("频道已提交，等待管理员审核")
                reloadChannels(api, allState, joinedState, mineState, loadingState)
            }
            is ApiResult.Err -> snackbar.showSnackbar(r.message)
        }
    }
}

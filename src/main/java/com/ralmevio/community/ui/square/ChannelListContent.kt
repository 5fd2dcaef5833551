/*
 * Renders channels into a lazy list, one row per channel followed by a 16 dp bottom spacer; the
 * class itself is the LazyListScope builder lambda. Each row reads its joined flag from
 * joinedState and gets a ChannelJoinClick built from the shared states, scope, snackbar and api.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import kotlinx.coroutines.CoroutineScope

/** 可加入列表内容块 */
internal class ChannelListContent(
    private val list: List<Channel>,
    private val joinedState: MutableState<List<Channel>>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val allState: MutableState<List<Channel>>,
    private val mineState: MutableState<List<Channel>>,
    private val loadingState: MutableState<Boolean>,
) : (LazyListScope) -> Unit {

    override fun invoke(listScope: LazyListScope) {
        // Keys are channel ids, so list must not hold duplicate ids, because Compose rejects
        // repeated keys. Joined status matches by id, so a reloaded copy of a channel still counts
        // as joined.
        listScope.items(
            list.size,
            key = { i -> list[i].id },
            itemContent = { i ->
                val ch = list[i]
                val isJoined = joinedState.value.any { it.id == ch.id }
                val joinState = ChannelJoinClick(scope, snackbar, api, ch, allState,
                    joinedState, mineState, loadingState)
                ChannelRow(
                    channel = ch,
                    joined = isJoined,
                    onToggle = joinState,
                )
            },
        )
        listScope.item { Spacer(Modifier.height(16.dp)) }
    }
}

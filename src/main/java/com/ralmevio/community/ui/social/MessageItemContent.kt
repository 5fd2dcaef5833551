/*
 * Renders one chat row: an optional time divider, then the message bubble wired to open a profile,
 * copy text or open a red packet. The current message comes from items but the previous one from
 * list.value, so both lists must share the same indices.
 */
package com.ralmevio.community.ui.social

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.PrivateMsgOut
import com.ralmevio.community.data.RedPacketOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MessageItemContent(
    private val items: List<PrivateMsgOut>,
    private val myId: Int,
    private val myAvatar: String,
    private val list: MutableState<List<PrivateMsgOut>>,
    private val peerAvatar: MutableState<String>,
    private val peerId: Int,
    private val nav: NavController,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val openPacket: MutableState<RedPacketOut?>,
) {
    @Composable
    operator fun invoke(scope2: LazyItemScope, index: Int) {
        val m = items[index]
        // The first row compares against 0L, so whether it gets a divider depends on how
        // needTimeDivider treats that gap.
        val prev = if (index > 0) parseTimeMillis(list.value[index - 1].createdAt) else 0L
        val cur = parseTimeMillis(m.createdAt)
        val showTime = needTimeDivider(prev, cur)
        if (showTime) {
            ChatTimeDivider(fmtChatTime(m.createdAt))
        }
        val mine = m.senderId == myId
        ChatMessageRow(
            m, mine,
            myAvatar,
            peerAvatar.value,
            {
                // Tapping the avatar opens whoever sent the message; non-positive ids are ignored.
                val target = if (mine) myId else peerId
                if (target > 0) nav.navigate("user/$target")
            },
            { copyPmText(ctx, m.content) },
            { id ->
                scope.launch {
                    // The id comes from the row's red-packet tap; an Ok result is stored in
                    // openPacket, and an Err shows its message in the snackbar instead.
                    when (val r = safeCall { Repo.api.getRedPacket(id) }) {
                        is ApiResult.Ok -> openPacket.value = r.data
                        is ApiResult.Err -> snackbar.showSnackbar(r.message)
                    }
                }
            },
        )
    }
}

/*
 * Implements the body of a lazy column as a function object. Each call reads the current message
 * list from the shared state and registers one item per entry. The per-item rendering is built by
 * messageItemContent from that same snapshot, plus the user ids, avatars, navigation, coroutine
 * scope, snackbar and red-packet state.
 */
package com.ralmevio.community.ui.social

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.ralmevio.community.data.PrivateMsgOut
import com.ralmevio.community.data.RedPacketOut
import kotlinx.coroutines.CoroutineScope

// Fills the message list of the private-message screen, one item per message.
internal class PmScreenListContent(
    private val listState: MutableState<List<PrivateMsgOut>>,
    private val myId: Int,
    private val myAvatar: String,
    private val peerAvatarState: MutableState<String>,
    private val peerId: Int,
    private val nav: NavController,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val openPacketState: MutableState<RedPacketOut?>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Reading the state here, inside the list body, lets a change to the list run the body
        // again with the new size.
        val list = listState.value
        // With a null key, items are identified by their position. Count and item content both
        // come from one snapshot, so indexes stay within the list.
        lazyColumn.items(
            count = list.size,
            key = null,
            itemContent = list.messageItemContent(
                myId = myId,
                myAvatar = myAvatar,
                listState = listState,
                peerAvatarState = peerAvatarState,
                peerId = peerId,
                nav = nav,
                ctx = ctx,
                scope = scope,
                snackbar = snackbar,
                openPacketState = openPacketState
            )
        )
    }
}

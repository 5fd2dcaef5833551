/*
 * Fills a lazy list from the current search state. When there are channel hits it adds a tag-icon
 * header and one row per channel, and when there are post hits it adds a forum-icon header and one
 * row per post. It always ends with a trailing spacer. The key, content-type and row helpers for
 * each section are given the same list instance. MomentItem also gets the shared search state
 * holders and the coroutine scope, along with the nav controller and the open flag.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut
import kotlinx.coroutines.CoroutineScope

// Search result list: a channel section and a post section, each shown only when it has hits.
private class SearchResultsContent(
    private val searchChannels: MutableState<List<Channel>>,
    private val nav: NavController,
    private val searchOpen: MutableState<Boolean>,
    private val searchMoments: MutableState<List<MomentOut>>,
    private val searchScope: CoroutineScope,
    private val keyword: MutableState<String>,
    private val searched: MutableState<Boolean>,
    private val searching: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        if (searchChannels.value.isNotEmpty()) {
            // The fixed keys "ch_head" and "mo_head" are distinct, so the two headers never clash
            // and keep a stable identity when either section appears or disappears.
            listScope.item(key = "ch_head") { SectionHeader("频道", Icons.Filled.Tag) }
            // The list is read from state once, so count, keys, content types and rows all see the
            // same snapshot even if the state changes during this pass.
            val channels = searchChannels.value
            // If ChannelKey is null, the key is null and LazyList falls back to position-based
            // keys for these rows.
            listScope.items(
                count = channels.size,
                key = if (ChannelKey != null) IndexedChannelKey(ChannelKey, channels) else null,
                contentType = ChannelContentType(channels),
                itemContent = ChannelItem(channels, nav, searchOpen),
            )
        }
        if (searchMoments.value.isNotEmpty()) {
            listScope.item(key = "mo_head") { SectionHeader("帖子", Icons.Outlined.Forum) }
            val moments = searchMoments.value
            listScope.items(
                count = moments.size,
                key = if (MomentKey != null) IndexedMomentKey(MomentKey, moments) else null,
                contentType = MomentContentType(moments),
                itemContent = MomentItem(moments, searchScope, keyword, searched, searchMoments, searchChannels, searching, nav, searchOpen),
            )
        }

        // This runs even when both sections are empty, so the list always holds at least this 24dp
        // spacer.
        listScope.item { Spacer(Modifier.height(24.dp)) }
    }
}

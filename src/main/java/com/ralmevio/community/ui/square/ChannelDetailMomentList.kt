/*
 * Renders this channel's moments into a lazy column as one MomentCard each, followed by a spacer
 * item. A like calls the API, then loadMoments refreshes the shared moments state. Opening a card
 * navigates to the "detail/" route with that moment's id.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChannelDetailMomentList(private val moments: MutableState<List<MomentOut>>, private val myId: Int, private val scope: CoroutineScope, private val api: ApiService, private val keyword: MutableState<String>, private val searching: MutableState<Boolean>, private val cid: Int, private val nav: NavController) {
    /**
     * Each item key joins the moment id and its index, so moment 7 at index 3 gets "7_3" and a
     * repeated id still gets distinct keys.
     */
    operator fun invoke(lazyColumn: LazyListScope) {
        // After a like the list is reloaded with the current search keyword
        lazyColumn.itemsIndexed(items = moments.value, key = { i, item -> "${item.id}_$i" }, itemContent = { _, out ->
            MomentCard(m = out, myId = myId, onLike = { scope.launch { safeCall { api.likeMoment(out.id) }; loadMoments(searching, api, cid, moments, keyword.value) } }, onDelete = { }, onOpenDetail = { nav.navigate("detail/${out.id}") })
        })
        // Added after the moments, so the spacer is the last item even when the list is empty.
        lazyColumn.item(content = ChannelDetailScreenSlots.listTailSpacer)
    }
}

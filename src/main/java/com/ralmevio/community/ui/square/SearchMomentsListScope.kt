/*
 * Renders the moments from a search into a lazy column, one card per moment in shared state,
 * followed by a 16 dp spacer. Each card gets the current user id and three handlers: a like
 * handler, a no-op handler and a detail-opening handler. The like handler is built from the
 * coroutine scope, the API and every piece of search state.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut

import kotlinx.coroutines.CoroutineScope

/** Lists the moments found by a search, followed by a footer item. */
internal class SearchMomentsListScope(
    private val momentsDelegate: MutableState<List<MomentOut>>,
    private val scope: CoroutineScope,
    private val api: ApiService,
    private val keywordDelegate: MutableState<String>,
    private val loadingDelegate: MutableState<Boolean>,
    private val searchedDelegate: MutableState<Boolean>,
    private val tabDelegate: MutableIntState,
    private val channelsDelegate: MutableState<List<Channel>>,
    private val nav: NavController,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The list is read once per invocation, so the items reflect the moments value at the
        // moment the column is built.
        val moments = momentsDelegate.value
        // Keys are the bare moment id, unlike the channel list, so each id may appear at most once
        // or Compose rejects the duplicate key.
        lazyColumn.itemsIndexed(
            moments,
            key = { _, out -> out.id }
        ) { _, out ->
            val currentUserJson = RalmevioApp.store.currentUserJson
            // Without a logged-in user the current user id falls back to 0
            val userId = currentUserJson?.let { extractId(it) } ?: 0
            // The like handler gets the moment itself along with the keyword, loading, searched,
            // tab, moments and channels states.
            MomentCard(
                out,
                userId,
                LikeClick(
                    scope,
                    api,
                    out,
                    keywordDelegate,
                    loadingDelegate,
                    searchedDelegate,
                    tabDelegate,
                    momentsDelegate,
                    channelsDelegate
                ),
                MomentCardNoOp,
                OpenDetailClick(nav, out)
            )
        }
        lazyColumn.item { Spacer(Modifier.height(16.dp)) }
    }
}

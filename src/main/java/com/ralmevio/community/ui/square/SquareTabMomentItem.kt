/*
 * Renders one moment search result as a MomentCard and wires the card's actions back to the search
 * screen. The current user's id comes from the stored user JSON, or is 0 when none is stored. A
 * like runs in the search coroutine scope and then re-runs the search with the shared keyword,
 * result and progress states, so the results are fetched again. Opening a moment or tapping a tag
 * first closes the search and then navigates, either to the detail route or to a tag search with
 * the tag URL-encoded.
 */
package com.ralmevio.community.ui.square

import android.net.Uri

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SquareTabMomentItem(
    private val items: List<MomentOut>,
    private val searchScope: CoroutineScope,
    private val keywordState: MutableState<String>,
    private val searchedState: MutableState<Boolean>,
    private val searchMomentsState: MutableState<List<MomentOut>>,
    private val searchChannelsState: MutableState<List<Channel>>,
    private val searchingState: MutableState<Boolean>,
    private val nav: NavController,
    private val searchOpenState: MutableState<Boolean>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val moment =
            items.get(
                index = index,
            )
        val raw =
            RalmevioApp.Companion.store.currentUserJson
        // With no stored user JSON, me falls back to 0 instead of being parsed.
        val me =
            if (raw != null) extractId(json = raw) else 0
        MomentCard(
            item = moment,
            me = me,
            onLike = {
                // Like the moment, then refresh the search results
                searchScope.launch {
                    // The refresh starts only after the like call returns, because both run in
                    // order inside one coroutine.
                    safeCall {
                        Repo.api.likeMoment(moment.id)
                    }
                    runSearch(
                        keywordState,
                        searchedState,
                        searchMomentsState,
                        searchChannelsState,
                        searchingState,
                    )
                }
            },
            onRepost = {},
            onClick = {
                searchOpenState.value = false
                val id =
                    moment.id
                nav.navigate(route = "detail/$id")
            },
            onTagClick = { tag: String ->
                searchOpenState.value = false
                nav.navigate(route = "search?tag=" + Uri.encode(tag))
            },
        )
    }
}

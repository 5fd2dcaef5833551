/*
 * Builds the item sequence of the square tab's lazy list from the supplied states: a fixed header,
 * then announcement, pinned, ad and recommendation sections that appear only when their data is
 * non-empty, then one card per moment and the footers. Because it reads each state's `value` while
 * building, which items exist follows the snapshot taken at that moment.
 */
package com.ralmevio.community.ui.square

import android.net.Uri
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.AnnouncementOut
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.ToolOut

/**
 * A function object over `LazyListScope`, so an instance can be handed wherever list content is
 * expected.
 */
internal class SquareTabListContent(
    private val boardState: MutableIntState,
    private val onlineCountState: MutableIntState,
    private val nav: NavController,
    private val vm: SquareViewModel,
    private val uiState: State<SquareUiState>,
    private val searchOpenState: MutableState<Boolean>,
    private val annDetailState: MutableState<AnnouncementOut?>,
    private val recommendAppsState: MutableState<List<AppOut>>,
    private val recommendCollapsedState: MutableState<Boolean>,
    private val recommendToolsState: MutableState<List<ToolOut>>,
    private val toolCollapsedState: MutableState<Boolean>,
    private val reportTargetState: MutableState<Int?>,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {

    /**
     * Items are appended in call order, which fixes their on-screen order.
     */
    override fun invoke(listScope: androidx.compose.foundation.lazy.LazyListScope) {
        // The item lambdas below capture these locals rather than the instance fields.
        val boardState = this.boardState
        val onlineCountState = this.onlineCountState
        val nav = this.nav
        val vm = this.vm
        val uiState = this.uiState
        val searchOpenState = this.searchOpenState
        val annDetailState = this.annDetailState
        val recommendAppsState = this.recommendAppsState
        val recommendCollapsedState = this.recommendCollapsedState
        val recommendToolsState = this.recommendToolsState
        val toolCollapsedState = this.toolCollapsedState
        val reportTargetState = this.reportTargetState
        // The fixed string keys must stay distinct from every key `momentKey` returns, because
        // Compose rejects duplicate keys in one lazy list.
        listScope.item(key = "qf_header") {
        quickHeaderSection(boardState, onlineCountState, nav,vm, uiState, searchOpenState)
        }
        // An empty announcement list adds no item at all, not even an empty section.
        if (uiState.value.announcements.isNotEmpty()) {
        listScope.item(key = "announce_section") {
        announceSection(uiState, annDetailState)
        }
        }
        if (uiState.value.pinned.isNotEmpty()) {
        listScope.item(key = "pinned_ticker") {
        pinnedTickerSection(uiState, annDetailState)
        }
        }
        listScope.item(key = "ad_entries") {
        adEntriesSection(nav)
        }
        if (recommendAppsState.value.isNotEmpty()) {
        listScope.item(key = "app_recommend") {
        appRecommendSection(recommendAppsState, recommendCollapsedState, nav)
        }
        }
        if (recommendToolsState.value.isNotEmpty()) {
        listScope.item(key = "tool_recommend") {
        toolRecommendSection(recommendToolsState, toolCollapsedState, nav)
        }
        }
        val moments = uiState.value.moments
        listScope.itemsIndexed(
            items = moments,
            key = { index, moment -> momentKey(index, moment) },
        ) { momentIdx, itemValue ->
            FadeInItem(index = momentIdx) {
                val m = itemValue
                MomentCard(
                    m = m,
                    currentUserId = run { val j = RalmevioApp.store.currentUserJson; if (j != null) extractId(j) else 0 },
                    onLike = vmMomentAction1(vm, m),
                    onCollect = vmMomentAction2(vm, m),
                    onClick = navMomentAction(nav, m),
                    onTapAvatar = navUserAction(nav),
                    onReport = reportMomentAction(m, reportTargetState),
                    onTapTag = { tag -> nav.navigate("search?tag=${Uri.encode(tag)}") },
                )
            }
        }
        if (uiState.value.loading) {
        // A null key falls back to the list's default position-based key.
        listScope.item(key = null) {
        SquareLoadingFooter()
        }
        }
        // Both conditions are needed, so an empty feed shows no "no more" footer even when
        // `hasMore` is false.
        if (!uiState.value.hasMore && uiState.value.moments.isNotEmpty()) {
        listScope.item(key = null) {
        SquareNoMoreFooter()
        }
        }
        // The spacer is always appended and always comes last.
        listScope.item(key = null) {
        SquareBottomSpacer()
        }
    }
}

/*
 * Renders the square tab's header inside a lazy list item: board tabs, an optional tag filter row
 * and a search entry, stacked top to bottom. It keeps no state of its own. The selected board
 * index, online count and search flag are caller-owned holders that it reads and writes. Refresh
 * and tag selection go through the view model.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/** [SquareTab] — LazyItemScope 内版块 Tabs + 标签筛选 + 搜索框。 */
@Composable
internal fun LazyItemScope.SquareTabBoardItem(
    board: MutableIntState,
    onlineCount: MutableIntState,
    nav: NavController,
    vm: SquareViewModel,
    ui: androidx.compose.runtime.State<SquareUiState>,
    searchOpen: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Tapping a tab writes its index back into board, which recomposes this item and shows or
        // hides the tag row below; the tools callback navigates to Routes.TAB_TOOLS instead.
        BoardTabs(
            selected = board.intValue,
            siteOnlineCount = onlineCount.intValue,
            onSelect = { board.intValue = it },
            onToolsTab = { nav.navigate(Routes.TAB_TOOLS) },
            onRefresh = vm::refresh,
        )

        // 标签筛选只在第一个版块显示
        if (board.intValue == 0) {
            // The highlighted tag is read from ui state and changes go to vm.setActiveTag, so the
            // row shows whatever tag the view model publishes.
            TagFilterRow(activeTag = ui.value.activeTag, onActiveTagSelect = vm::setActiveTag)
        }

        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.background,
        ) {
            // Clicking only sets searchOpen to true, and nothing here sets it back.
            TopSearchRow(onClick = { searchOpen.value = true })
        }
    }
}

/*
 * Shows pinned announcement titles in a ticker and opens the details of the tapped one.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.AnnouncementOut

/** [SquareTab] — LazyItemScope 内置顶行。 */
@Composable
internal fun LazyItemScope.SquareTabPinnedItem(
    ui: androidx.compose.runtime.State<SquareUiState>,
    annDetail: MutableState<AnnouncementOut?>,
) {
    val pinned = ui.value.announcements
    // The tapped title is matched against the latest pinned list, so a duplicate title resolves to
    // its first match, and a title that is no longer pinned leaves annDetail unchanged.
    QfPinnedTicker(
        titles = pinned.map { it.title },
    ) { t ->
        // 按标题找回对应的置顶公告并打开详情
        ui.value.announcements.find { it.title == t }?.let { annDetail.value = it }
    }
}

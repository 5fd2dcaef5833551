/*
 * Shows the current announcements; tapping one stores it in annDetail for the caller to open.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.AnnouncementOut

/** [SquareTab] — LazyItemScope 内公告栏。 */
@Composable
internal fun LazyItemScope.SquareTabAnnouncementItem(
    ui: androidx.compose.runtime.State<SquareUiState>,
    annDetail: MutableState<AnnouncementOut?>,
) {
    // Reading ui.value here recomposes this item when the state changes.
    val data = ui.value.announcements
    AnnouncementSection(data) { annDetail.value = it }
}

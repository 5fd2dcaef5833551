/*
 * Picks the icon button's text from the icon URL state: the first-pick prompt while the URL is
 * blank, whitespace included, otherwise the re-pick prompt.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.IconButtonLabel(iconUrl: MutableState<String>) {
    Text(if (iconUrl.value.isBlank()) "选择图标" else "重新选择")
}

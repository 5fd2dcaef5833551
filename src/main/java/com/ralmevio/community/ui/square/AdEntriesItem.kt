/*
 * Shows a row of two equal-width entry cards inside EntranceAnimation, navigating to the
 * "channels" or "tools_manage" route when tapped. The instance holds only the NavController and is
 * called as a function from a lazy list item to emit its content.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ralmevio.community.ui.common.EntranceAnimation

class AdEntriesItem(
    private val nav: NavController
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        EntranceAnimation(key = "ad_entries", offsetY = -24) {
            // Both cards have weight 1f, so they split the remaining width evenly. On a 360dp
            // screen: 360 − 24 padding − 10 gap = 326dp, so each card is 163dp wide.
            Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                EntryCard(
                    Icons.Filled.Forum, "频道", "按板块逛帖子", MaterialTheme.colorScheme.primary,
                    modifier = androidx.compose.ui.Modifier.weight(1f),
                    onClick = { nav.navigate("channels") }
                )
                // This card uses a fixed color rather than a colorScheme entry, so it does not
                // change with the theme.
                EntryCard(
                    Icons.Filled.Build, "工具", "社区小工具", Color(0xFF6366F1),
                    modifier = androidx.compose.ui.Modifier.weight(1f),
                    onClick = { nav.navigate("tools_manage") }
                )
            }
        }
    }
}

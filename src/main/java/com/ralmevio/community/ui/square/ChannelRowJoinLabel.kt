/*
 * Row content showing a 12 sp text label.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class ChannelRowJoinLabel(
    private val joined: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The wording is fixed by the joined flag given at construction, so a new instance is
        // needed when that flag changes.
        Text(if (joined) "已加入" else "加入", fontSize = 12.sp)
    }
}

/*
 * Top bar action slot with one white plus icon button, which opens the create dialog by setting
 * the shared showCreate flag to true.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ChannelScreenActions(
    private val showCreate: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        IconButton(
            // Created once and kept across recompositions.
            onClick = remember { ChannelScreenShowCreate(showCreate) },
            content = { Icon(Icons.Filled.Add, null, tint = Color.White) },
        )
    }
}

/*
 * Top bar navigation icon: a white back arrow button that, when tapped, pops the current
 * destination off the given NavController.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class ChannelScreenBackButton(
    private val nav: NavController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Unlike the actions slot, this handler is not remembered, so a new ChannelScreenNavBack
        // is built on each recomposition.
        IconButton(
            onClick = ChannelScreenNavBack(nav),
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White) },
        )
    }
}

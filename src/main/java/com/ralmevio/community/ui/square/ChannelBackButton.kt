/*
 * Top-bar icon button that goes back to the previous navigation destination.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
internal fun ChannelBackButton(nav: NavController) {
    // The Boolean from popBackStack, false when nothing was popped, is discarded.
    IconButton(onClick = { nav.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
    }
}

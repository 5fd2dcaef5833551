/*
 * Returns a composable back button for the rank screen's navigation slot; tapping it pops the
 * navigation back stack.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal fun RankScreenNavIcon(nav: NavController): @Composable () -> Unit = {
    IconButton(
        onClick = { nav.popBackStack() },
    ) { Text("  ") }
}

/*
 * Top-bar navigation button that pops the current destination off the back stack when tapped.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/* ---------------- 顶部栏 ---------------- */

@Composable
private fun NavIconButton(nav: NavController) {
    IconButton(onClick = { nav.popBackStack() }) {
    }
}

/*
 * Top-bar button that pops the current destination off the NavController back stack, using an icon
 * from ResourceDetailIcons.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
fun ResourceDetailBackIcon(nav: NavController) {
    IconButton(onClick = { nav.popBackStack() }, content = ResourceDetailIcons.back)
}

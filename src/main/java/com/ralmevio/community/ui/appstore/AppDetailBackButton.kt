/*
 * Renders a toolbar icon button that pops the navigation back stack when tapped.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
fun AppDetailBackButton(nav: NavController) {
    IconButton(onClick = { nav.popBackStack() }) {
        AppDetailBackIcon()
    }
}

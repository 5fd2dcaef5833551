/*
 * Provides a person icon button that navigates the given NavController to the app_mine route.
 * Because it is private, only this file can call it.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
private fun MineNavAction(nav: NavController) {
    IconButton(onClick = { nav.navigate("app_mine") }) {
        // The content description gives screen readers a label for this icon-only button.
        Icon(Icons.Default.Person, contentDescription = "我的")
    }
}

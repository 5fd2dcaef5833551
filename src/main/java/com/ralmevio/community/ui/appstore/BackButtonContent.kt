/*
 * Composable back button: an arrow icon whose click pops the navigation back stack through
 * PopBackStackAction.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.navigation.NavController

class BackButtonContent(private val nav: NavController) {
    @androidx.compose.runtime.Composable
    fun invoke() {
        // The second Icon argument is the content description that screen readers announce.
        IconButton(onClick = PopBackStackAction(nav)) { Icon(Icons.Default.ArrowBack, "返回") }
    }
}

/*
 * Renders a back-arrow button, as a composable function value, that pops the held NavController's
 * back stack when tapped.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class NavigationIconContent(private val nav: NavController) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Ignores popBackStack's Boolean result, so a tap with nothing to pop does nothing.
        IconButton(onClick = { nav.popBackStack() }) {
            Icon(Icons.Default.ArrowBack, "back")
        }
    }
}

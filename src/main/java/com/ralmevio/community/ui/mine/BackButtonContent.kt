/*
 * Renders a back-arrow icon button as a composable function object; a click is handed to
 * PopBackStackOnClick, which pops the navigation back stack.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

private class BackButtonContent(private val nav: NavController) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The auto-mirrored arrow flips in right-to-left layouts; the content description gives
        // the button an accessibility label.
        IconButton(onClick = PopBackStackOnClick(nav)) { Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "返回") }
    }
}

/*
 * Draws a back-arrow icon button that pops the given NavController's back stack when tapped.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
internal fun SearchScreenBackButton(nav: NavController) {
    // popBackStack returns false when there is nothing to pop, and this click handler ignores that
    // result.
    IconButton(onClick = { nav.popBackStack() }) {
        Icon(
            Icons.Default.ArrowBack,
            "\u8fd4\u56de"
        )
    }
}

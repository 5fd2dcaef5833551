/*
 * Renders a back-arrow icon button that pops the current destination off the given controller's
 * navigation stack.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class ToolUploadNavIcon(val nav: NavController) {
    /**
     * The icon gets a null content description, so it has no text label of its own.
     */
    @Composable
    operator fun invoke() = IconButton(
        onClick = { nav.popBackStack() },
        content = { Icon(Icons.Filled.ArrowBack, contentDescription = null) }
    )
}

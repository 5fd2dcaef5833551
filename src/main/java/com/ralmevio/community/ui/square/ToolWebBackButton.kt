/*
 * Top-bar icon button whose click handler toolWebBackAction builds from the NavController.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
fun ToolWebBackButton(nav: NavController) {
    IconButton(onClick = toolWebBackAction(nav)) {
        ToolWebBackIcon()
    }
}

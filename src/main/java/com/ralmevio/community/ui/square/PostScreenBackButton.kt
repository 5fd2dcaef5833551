/*
 * Draws the post screen's close button, an icon button with a Close icon whose click goes to
 * PostScreenBackClick to pop the navigation back stack.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

private class PostScreenBackButton(private val nav: NavController) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = PostScreenBackClick(nav)) {
            Icon(Icons.Default.Close, "关闭")
        }
    }
}

/*
 * Composable content that draws a back-arrow icon button; its click runs PopBackStackAction, so
 * the navigation back stack is popped.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class IconButtonContent(private val nav: NavController) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // A new PopBackStackAction is created on every recomposition, because it is not
        // remembered.
        IconButton(onClick = PopBackStackAction(nav)) {
            Icon(Icons.Default.ArrowBack, contentDescription = "返回")
        }
    }
}

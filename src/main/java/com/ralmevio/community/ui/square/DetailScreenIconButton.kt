/*
 * Renders a back-arrow icon button that navigates back by popping the given NavController's back
 * stack.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
fun DetailScreenIconButton(nav: NavController) {
    IconButton(
        content = {
            Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "返回")
        },
        onClick = {
            nav.popBackStack()
        },
    )
}

/*
 * Composable icon button whose click action comes from navigateBackAction(nav).
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
internal fun DiagLogBackButton(nav: NavController) {
    // navigateBackAction is called during composition, and the lambda it returns becomes the click
    // handler.
    IconButton(onClick = navigateBackAction(nav)) { diagLogBackIcon() }
}

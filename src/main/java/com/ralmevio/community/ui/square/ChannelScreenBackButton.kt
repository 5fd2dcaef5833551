package com.ralmevio.community.ui.square

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * Top bar navigation icon; each composition builds a new click handler around the same controller.
 */
internal class ChannelScreenBackButton(
    private val nav: NavController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = ChannelScreenNavBack(nav),
            content = `ComposableSingletons$ChannelScreenKt`.INSTANCE.`getLambda_2$app_release`(),
        )
    }
}

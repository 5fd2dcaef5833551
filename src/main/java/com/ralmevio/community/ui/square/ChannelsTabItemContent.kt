/*
 * Composable item body that draws the Section at index in items with DataBox and passes nav along
 * to it.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
private fun LazyItemScope.ChannelsTabItemContent(items: List<Section>, nav: NavController, index: Int) {
    DataBox(items[index], nav)
}

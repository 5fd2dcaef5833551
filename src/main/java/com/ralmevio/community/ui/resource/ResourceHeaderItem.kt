/*
 * Lazy-list item content for the resource header: an 8 dp spacer, then ResourceHeaderContent built
 * from the same resource and NavController, wrapped in EntranceAnimation under the key "res_head"
 * with a -20 dp vertical offset, while the spacer stays outside that animation.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralmevio.community.data.ResourceOut
import com.ralmevio.community.ui.common.EntranceAnimation

internal class ResourceHeaderItem(private val res: ResourceOut, private val nav: NavController) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(8.dp))
        EntranceAnimation(
            "res_head",
            offsetY = -20
        ) { ResourceHeaderContent(res = res, nav = nav) }
    }
}

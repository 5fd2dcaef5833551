/*
 * Draws one resource row of the category list from the item at the given index, and opens that
 * resource's detail route on click.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.ralmevio.community.data.ResourceOut

@Composable
internal fun LazyItemScope.CategoryScreenIndexedItem(
    index: Int,
    items: List<Any?>,
    nav: NavController
) {
    // The cast throws ClassCastException when the item is not a ResourceOut, so items must hold
    // only resources.
    val resource = items[index] as ResourceOut
    // Link resources always show the fixed link label. Other resources show their summary, or the
    // file label when the summary is empty or whitespace.
    CatRow(
        resource.name,
        resource.cover,
        resource.resType,
        resource.uploaderName,
        resource.category,
        if (resource.resType == "link") "外链资源" else resource.summary.ifBlank { "资源文件" }
    ) { nav.navigate("resource_detail/${resource.id}") }
}

/*
 * Adds the uploaded images and then the uploaded videos as items of a lazy list, each item built
 * from its own list.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun LazyListScope.MediaRowContent(uploadedImages: SnapshotStateList<String>, uploadedVideos: SnapshotStateList<String>) {
    itemsIndexed(items = uploadedImages, itemContent = ImageItemContent(uploadedImages, uploadedImages))
    // Indices for video items restart at zero here.
    itemsIndexed(items = uploadedVideos, itemContent = VideoItemContent(uploadedVideos, uploadedVideos))
}

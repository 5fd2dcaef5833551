/*
 * Renders one row of the image list as a non-video MediaThumb and gives it a handler that removes
 * that image from the uploaded list.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

private class PostScreenImageItem(private val items: List<String>, private val uploadedImages: SnapshotStateList<String>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The remover is kept per index, so it is rebuilt only when the row's index changes.
        MediaThumb(items[index], false, remember(index) { PostScreenRemoveImage(uploadedImages, index) })
    }
}

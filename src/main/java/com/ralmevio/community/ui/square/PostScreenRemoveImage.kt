/*
 * Removes the uploaded image at the position fixed at construction; removeAt throws if that index
 * is out of range.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PostScreenRemoveImage(
    private val uploadedImages: SnapshotStateList<String>,
    private val index: Int
) : () -> Unit {
    override fun invoke() { uploadedImages.removeAt(index) }
}

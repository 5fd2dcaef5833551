/*
 * Binds an image index to an optional removal callback, and a null callback makes invoking it a
 * no-op.
 */
package com.ralmevio.community.ui.common

private class RemoveImageAction(
    private val onRemoveImage: ((Int) -> Unit)?,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onRemoveImage?.invoke(index)
    }
}

/*
 * Runs while the seek bar moves: it marks dragging as true and stores the latest value, without
 * seeking the player.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.MutableState

class VideoPlayerSeekDrag(
    private val draggingDelegate: MutableState<Boolean>,
    private val dragValueDelegate: MutableState<Float>
) : Function1<Float, Unit> {
    override fun invoke(value: Float) {
        draggingDelegate.value = true
        dragValueDelegate.value = value
    }
}

/*
 * Ends a seek that VideoPlayerSeekDrag began: it seeks to the stored drag value, copies it into
 * position, then clears dragging.
 */
package com.ralmevio.community.ui.common

import android.widget.VideoView
import androidx.compose.runtime.MutableState

class VideoPlayerSeekFinish(
    private val vvDelegate: MutableState<VideoView?>,
    private val dragValueDelegate: MutableState<Float>,
    private val positionDelegate: MutableState<Int>,
    private val draggingDelegate: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // toInt truncates, so 1234.9 seeks to 1234; a null view or a seek exception is ignored,
        // but position is still updated.
        runCatching { vvDelegate.value?.seekTo(dragValueDelegate.value.toInt()) }
        positionDelegate.value = dragValueDelegate.value.toInt()
        draggingDelegate.value = false
    }
}

/*
 * Graphics-layer block that scales the send control equally on both axes by the current sendScale
 * value.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

class CommentInputSendScale(
    private val sendScale: State<Float>
) : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(it: GraphicsLayerScope) {
                             // The State is read inside the layer block, so a new value changes
                             // the layer's scale without rebuilding the callback.
                             it.scaleX = sendScale.value
                             it.scaleY = sendScale.value 
    }
}

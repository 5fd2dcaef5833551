/*
 * Slides the CADPA brand back to offset 0 after 1200 ms, from whatever offset the Animatable
 * already holds.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

/** CADPA品牌: 位移归零 */
internal suspend fun animateCadpaOffset(cadpaOffset: Animatable<Float, AnimationVector1D>) {
    delay(1200)
    // This runs 100 ms longer than the CADPA alpha fade, which has the same delay, so the motion
    // ends at 2000 ms.
    cadpaOffset.animateTo(0f, tween(800, easing = FastOutSlowInEasing))
}

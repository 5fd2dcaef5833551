/*
 * Fades the CADPA brand in after a 1200 ms wait.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

/** CADPA品牌: 淡入 */
internal suspend fun animateCadpaAlpha(cadpaAlpha: Animatable<Float, AnimationVector1D>) {
    delay(1200)
    // The fade ends 1200 + 700 = 1900 ms after the call, using an easing that starts fast and
    // slows to a stop.
    cadpaAlpha.animateTo(1f, tween(700, easing = FastOutSlowInEasing))
}

/*
 * Waits one second, then moves the given value linearly to 2 over 820 ms; the call returns only
 * once the animation ends.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

internal suspend fun animateSplashShineX(shineX: Animatable<Float, AnimationVector1D>) {
    // Timing counts from the call, so the value reaches 2 at about 1820 ms.
    delay(1000)
    shineX.animateTo(
        2f,
        tween(820, easing = LinearEasing),
    )
}

/*
 * After a 400 ms pause, eases the given value from its current number to 0 over 720 ms.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

internal suspend fun animateSplashTitleOffset(titleOffset: Animatable<Float, AnimationVector1D>) {
    delay(400)
    // Starting at 400 ms and running 720 ms, the value reaches 0 around 1120 ms from the call.
    titleOffset.animateTo(0f, tween(720, easing = FastOutSlowInEasing))
}

/*
 * After a 400 ms pause, eases the given value to 1 over 620 ms and suspends until the animation
 * completes.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

internal suspend fun animateSplashTitleAlpha(titleAlpha: Animatable<Float, AnimationVector1D>) {
    delay(400)
    // Starting at 400 ms and running 620 ms, the value reaches 1 at about 1020 ms from the call.
    titleAlpha.animateTo(1f, tween(620, easing = FastOutSlowInEasing))
}

/*
 * After a 700 ms pause, eases the given value from wherever it stands to 1 over 560 ms, then
 * returns.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

internal suspend fun animateSplashSubAlpha(subAlpha: Animatable<Float, AnimationVector1D>) {
    delay(700)
    // Starting at 700 ms and running 560 ms, the fade finishes at about 1260 ms from the call.
    subAlpha.animateTo(1f, tween(560, easing = FastOutSlowInEasing))
}

/*
 * Fills the progress bar's value to 1 after a 1150 ms wait.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

/** 进度条: 延迟填充 */
internal suspend fun animateBarProgress(barProgress: Animatable<Float, AnimationVector1D>) {
    delay(1150)
    // The bar is full 1150 + 900 = 2050 ms after the call; cancelling the coroutine stops it at
    // its current value.
    barProgress.animateTo(1f, tween(900, easing = FastOutSlowInEasing))
}

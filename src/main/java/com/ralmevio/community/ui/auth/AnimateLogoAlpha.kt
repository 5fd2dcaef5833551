/*
 * Suspends while the logo's alpha fades to fully opaque over 420 ms, with an easing that starts
 * fast and slows to a stop.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/** Logo: 淡入 */
internal suspend fun animateLogoAlpha(logoAlpha: Animatable<Float, AnimationVector1D>) {
    logoAlpha.animateTo(1f, tween(420, easing = FastOutSlowInEasing))
}

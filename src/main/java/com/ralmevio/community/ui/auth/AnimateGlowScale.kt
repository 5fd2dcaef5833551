/*
 * Grows the pulse glow's scale to 1.65 after a 200 ms wait, so the ring spreads out past its
 * starting size.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

/** 脉冲光圈: 向外扩散 */
internal suspend fun animateGlowScale(glowScale: Animatable<Float, AnimationVector1D>) {
    delay(200)
    // The whole call takes 200 + 950 = 1150 ms.
    glowScale.animateTo(1.65f, tween(950, easing = FastOutSlowInEasing))
}

/*
 * Springs the logo's scale up to 1; a damping ratio of 0.55 is under 1, so it overshoots and
 * settles, giving a bounce.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Logo: 弹入 */
internal suspend fun animateLogoScale(logoScale: Animatable<Float, AnimationVector1D>) {
    logoScale.animateTo(1f, spring(dampingRatio = 0.55f, stiffness = 340f))
}

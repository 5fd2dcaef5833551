/*
 * Brightens the glow and then dims it part way, after the same 200 ms wait as the glow's scale.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

/** 脉冲光圈: 透明度 */
internal suspend fun animateGlowAlpha(glowAlpha: Animatable<Float, AnimationVector1D>) {
    delay(200)
    glowAlpha.animateTo(0.5f, tween(400))
    // This runs only after the 0.5 peak is reached, because animateTo suspends; the total is 200 +
    // 400 + 520 = 1120 ms.
    glowAlpha.animateTo(0.24f, tween(520))
}

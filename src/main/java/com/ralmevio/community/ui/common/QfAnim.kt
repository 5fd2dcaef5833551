/*
 * Shared timing and scale constants for entry, press, like, unlike and navigation animations.
 * Millisecond values are Ints and dp values are plain Floats, so callers convert them into Dp and
 * animation specs themselves.
 */
package com.ralmevio.community.ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.composed

/**
 * 质感交互动效的时长与幅度常量。
 */
object QfAnim {
    /** 入场错落步长（毫秒）。 */
    const val STEP_MS = 56
    /** 错落延迟计数的封顶项数。 */
    const val MAX_STAGGER = 12
    /** 单项入场时长（毫秒）。 */
    const val DURATION_MS = 560
    /** 入场起始：上移 46dp + 缩到 0.90 + 模糊 9dp。 */
    const val ENTER_DY_DP = 46f
    const val ENTER_SCALE = 0.90f
    const val ENTER_BLUR_DP = 9f
    /** 按压：缩到 0.88、透明度 0.72。 */
    const val PRESS_SCALE = 0.88f
    const val PRESS_ALPHA = 0.72f
    /** 按下收缩 / 松开回弹时长（毫秒）。 */
    const val PRESS_DOWN_MS = 130
    const val PRESS_UP_MS = 300
    /** 点赞动画时长（毫秒）与缩放峰值。 */
    const val LIKE_MS = 480
    const val LIKE_PEAK = 1.6f
    /** 取消点赞动画时长（毫秒）与缩放谷值。 */
    const val UNLIKE_MS = 400
    const val UNLIKE_TROUGH = 0.78f
    /** 导航动效时长（毫秒）。 */
    const val NAV_MS = 420
    /** 导航动效峰值倍率。 */
    const val NAV_PEAK = 1.28f
}

/*
 * Provides Compose modifiers for a staggered list entry, press feedback and a two-layer card
 * shadow. rememberQfEnter produces a progress value from 0 to 1 after a delay based on the index,
 * and qfEnterApply turns that progress into a vertical offset, a scale and an alpha.
 * qfEnterModifier chains the two together. qfPressModifier reads the pressed state from the
 * caller's interaction source and animates scale and alpha with matching timing.
 */
// ════════════════════════════════════════════════════════════════
// 交互动效原语 Compose 移植
// 列表入场 / 缩放淡入 / 按压反馈
// ════════════════════════════════════════════════════════════════

/**
 * 列表项按索引错峰的入场进度（0f→1f），供 graphicsLayer 复用。
 * index 封顶 12（>12 项的后续项不再继续加剧延迟）。
 *
 * [key] 与 index 一起用作 remember/LaunchedEffect 的 key：任一变化时状态重置为 false，
 * 延迟 index×56ms 后设为 true，重新播放一次入场动画。
 */
@androidx.compose.runtime.Composable
fun rememberQfEnter(index: Int, key: Any? = Unit): Float {
    // Each index adds 56 ms of delay, capped at index 12. Index 3 waits 168 ms, while index 20
    // waits 672 ms, the same as index 12.
    val delayMs = (index.coerceAtMost(QfAnim.MAX_STAGGER)) * QfAnim.STEP_MS
    val playNow = androidx.compose.runtime.remember(key, index) { mutableStateOf(false) }
    androidx.compose.runtime.LaunchedEffect(key, index) {
        // Setting the flag back to false each time the effect reruns means the float animates up
        // from 0 again once the delay ends.
        playNow.value = false
        kotlinx.coroutines.delay(delayMs.toLong())
        playNow.value = true
    }
    // The stagger comes only from the effect's delay. The 560 ms tween starts as soon as playNow
    // becomes true.
    return animateFloatAsState(
        targetValue = if (playNow.value) 1f else 0f,
        animationSpec = tween(durationMillis = QfAnim.DURATION_MS, delayMillis = 0, easing = QfEase.ENTER_INTERP),
        label = "qfEnter",
    ).value
}

/** 把入场进度 p（0f→1f）应用到 modifier：轻位移(46→0) + 轻缩放(0.9→1) + 淡入，translationY 按 density 换算成像素。 */
fun Modifier.qfEnterApply(p: Float): Modifier {
    // When progress is essentially complete, the modifier is returned unchanged, with no layer or
    // alpha added.
    if (p >= 0.999f) return this
    // At p = 0.5, dy is 23 (scaled to pixels by density below) and the scale is 0.95.
    val dy = (1f - p) * QfAnim.ENTER_DY_DP
    val s = QfAnim.ENTER_SCALE + (1f - QfAnim.ENTER_SCALE) * p
    return this.graphicsLayer {
        translationY = dy * density
        scaleX = s
        scaleY = s
    }.alpha(p)
}

/** 列表项入场（缩放淡入）：纯视觉 graphicsLayer 变换，不触发布局，安全挂卡片根节点上复用。 */
@androidx.compose.runtime.Composable
fun qfEnterModifier(index: Int, key: Any? = Unit): Modifier = Modifier.qfEnterApply(rememberQfEnter(index, key))

/** 按压反馈：按下瞬时缩到 0.88 + alpha 0.72（松手短窗微过冲回弹）。 */
@androidx.compose.runtime.Composable
fun qfPressModifier(interactionSource: MutableInteractionSource): Modifier {
    val pressed by interactionSource.collectIsPressedAsState()
    // A press shrinks the item over 130 ms on the standard curve. Release returns it over 300 ms
    // on OVERSHOOT, which can carry the scale briefly past 1.
    val scale by animateFloatAsState(
        targetValue = if (pressed) QfAnim.PRESS_SCALE else 1f,
        animationSpec = tween(durationMillis = if (pressed) QfAnim.PRESS_DOWN_MS else QfAnim.PRESS_UP_MS, easing = if (pressed) QfEase.STANDARD else QfEase.OVERSHOOT),
        label = "qfPressScale",
    )
    // Alpha uses the same durations and curves as scale, so the fade and the shrink move together.
    val pressAlpha by animateFloatAsState(
        targetValue = if (pressed) QfAnim.PRESS_ALPHA else 1f,
        animationSpec = tween(durationMillis = if (pressed) QfAnim.PRESS_DOWN_MS else QfAnim.PRESS_UP_MS, easing = if (pressed) QfEase.STANDARD else QfEase.OVERSHOOT),
        label = "qfPressAlpha",
    )
    // Built from a fresh Modifier rather than a receiver, so callers chain it onto their own
    // modifier.
    return Modifier.graphicsLayer { scaleX = scale; scaleY = scale; alpha = pressAlpha }
}

/**
 * 卡片双层悬浮阴影，作用于 shape=RoundedCornerShape(cornerRadius)（默认 13）。
 * Compose .shadow(clip=false) 默认跟随 shape 轮廓，直接传 RoundedCornerShape 即可贴住不同圆角卡片。
 */
fun Modifier.qfCardShadow(cornerRadius: Int = 13): Modifier {
    // Both shadow layers share this shape, so they follow the same corner radius.
    val shape = RoundedCornerShape(cornerRadius.dp)
    // 第一层 2dp，颜色 0x1F000000（透明度 ≈ 12%）；第二层 6dp，颜色 0x0F000000（透明度 ≈ 5.9%）。
    return this
        .shadow(elevation = 2.dp, shape = shape, clip = false,
            ambientColor = androidx.compose.ui.graphics.Color(0x1F000000),
            spotColor = androidx.compose.ui.graphics.Color(0x1F000000))
        .shadow(elevation = 6.dp, shape = shape, clip = false,
            ambientColor = androidx.compose.ui.graphics.Color(0x0F000000),
            spotColor = androidx.compose.ui.graphics.Color(0x0F000000))
}

/** 无水波纹点击 */
fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier = composed {
    clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)
}

/** 页面入场：轻位移 + 缩放淡入（= qfEnterModifier(0)） */
fun Modifier.pageFadeIn(): Modifier = composed { qfEnterApply(rememberQfEnter(0)) }

/** 入场动画：content 从 offsetY(dp) 处淡入归位；key 变化时重放 */
@Composable
fun EntranceAnimation(key: Any, offsetY: Int, content: @Composable () -> Unit) {
    val p = rememberQfEnter(0, key)
    Box(Modifier.graphicsLayer { translationY = (1f - p) * offsetY * density }.alpha(p)) { content() }
}

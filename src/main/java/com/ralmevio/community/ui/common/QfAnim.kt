/*
 * Shared timing and scale constants for entry, press, like, unlike and navigation animations.
 * Millisecond values are Ints and dp values are plain Floats, so callers convert them into Dp and
 * animation specs themselves.
 */
package com.ralmevio.community.ui.common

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

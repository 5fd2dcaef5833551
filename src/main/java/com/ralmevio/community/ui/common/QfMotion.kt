package com.ralmevio.community.ui.common

/**
 * 微动效常量。
 */
object QfMotion {
    /** 骨架 shimmer 周期 */
    const val SHIMMER_MS = 1200
    /** 数字滚动 */
    const val COUNTER_MS = 700
    /** POP 弹跳 */
    const val POP_MS = 420
}

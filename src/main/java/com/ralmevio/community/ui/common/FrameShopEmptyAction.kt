/*
 * Singleton no-op callback for any parameter expecting a () -> Unit.
 */
package com.ralmevio.community.ui.common

/** 默认的空回调：什么也不做。 */
private object FrameShopEmptyAction : () -> Unit {
    override fun invoke() {}
}

/*
 * A shared no-op index callback that ignores the index it receives.
 */
package com.ralmevio.community.ui.common

@Suppress("FunctionName")
internal object ImageGridOnIndex : (Int) -> Unit {
    override fun invoke(index: Int) = Unit
}

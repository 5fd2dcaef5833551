/*
 * A shared no-op click callback that does nothing when invoked.
 */
package com.ralmevio.community.ui.common

@Suppress("FunctionName")
internal object DsChipOnClick : () -> Unit {
    override fun invoke() = Unit
}

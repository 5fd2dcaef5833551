/*
 * Sets the chosen unbind type to an empty string, which clears the selection.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

internal class AggBindGroupClearUnbindType(
    private val unbindTypeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setUnbindType(unbindTypeState, "")
}

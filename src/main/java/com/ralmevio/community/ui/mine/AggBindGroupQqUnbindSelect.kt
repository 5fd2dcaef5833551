/*
 * Click callback that selects "qq" as the account type to unbind.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

internal class AggBindGroupQqUnbindSelect(
    private val unbindTypeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setUnbindType(unbindTypeState, "qq")
}

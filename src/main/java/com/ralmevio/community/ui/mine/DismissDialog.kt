/*
 * Callback that writes 0 into dlgState through setDialogState on every call.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableIntState

class DismissDialog(
    private val dlgState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        setDialogState(dlgState, 0)
    }
}

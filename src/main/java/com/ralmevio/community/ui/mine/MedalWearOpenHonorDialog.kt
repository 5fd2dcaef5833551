/*
 * Callable that sets the shared dialog flag true; repeat calls leave it true.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

internal class MedalWearOpenHonorDialog(private val honorDialogState: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        honorDialogState.value = true
    }
}

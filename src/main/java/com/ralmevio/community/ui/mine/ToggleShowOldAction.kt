/*
 * Flips showOld each time it is invoked, so false becomes true.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

class ToggleShowOldAction(private val showOld: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showOld.value = !showOld.value
    }
}

/*
 * Click handler that flips the boolean in showNewState, reading and writing it through
 * SecurityScreen7State.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

class ToggleNewVisibility(
    private val showNewState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        SecurityScreen7State.setShowNew(showNewState, !SecurityScreen7State.getShowNew(showNewState))
    }
}

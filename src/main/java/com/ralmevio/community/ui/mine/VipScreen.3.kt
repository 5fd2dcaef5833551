/*
 * Setters replace the whole value in a Compose state holder, which notifies its readers, while
 * getters unwrap the current value, so a read inside composition subscribes the caller to later
 * changes.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import com.ralmevio.community.data.VipInfo

// These small functions write and read state values used by the VIP screen and its plan cards.

fun setVipInfo(state: MutableState<VipInfo>, info: VipInfo) {
    state.value = info
}

private fun setSelectedIndex(state: MutableIntState, index: Int) {
    // Uses intValue, the primitive accessor of MutableIntState, so the index is stored without
    // boxing.
    state.intValue = index
}

private fun setSelectedPlan(state: MutableState<String>, plan: String) {
    state.value = plan
}

private fun alphaValue(state: State<Float>): Float {
    return state.value
}

private fun scaleValue(state: State<Float>): Float {
    return state.value
}

private fun offsetValue(state: State<Float>): Float {
    return state.value
}

/**
 * Returns the Dp as it is, so callers still hold a density-independent unit rather than pixels.
 */
private fun dpValue(state: State<Dp>): Dp {
    return state.value
}

private fun planCardValue(state: State<Float>): Float {
    return state.value
}

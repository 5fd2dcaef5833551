/*
 * Every value the text field reports replaces the shared input state rather than adding to it.
 */
package com.ralmevio.community.ui.social

import androidx.compose.runtime.MutableState

// Stores the text typed into the input bar.
internal class PmScreenInputListener(
    private val inputState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(v: String) {
        inputState.value = v
    }
}

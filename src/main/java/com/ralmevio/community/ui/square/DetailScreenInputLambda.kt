/*
 * Wraps the input text state as a String callback that stores each new value through setInput.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

class DetailScreenInputLambda(private val inputState: MutableState<String>) : (String) -> Unit {
    override fun invoke(t: String) {
        setInput(inputState, t)
    }
}

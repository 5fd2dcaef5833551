/*
 * Body change handler that stores each new value with no length check.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

private class PostScreenTextChange(private val text: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { text.value = it }
}

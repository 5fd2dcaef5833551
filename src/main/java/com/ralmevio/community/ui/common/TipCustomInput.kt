/*
 * Text-change callback for the custom tip field that keeps the typed text and the picked amount in
 * step.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.MutableState

internal class TipCustomInput(
    private val custom: MutableState<String>,
    private val picking: MutableState<Int>,
) : ((String) -> Unit) {
    override fun invoke(v: String) {
        // "12a34" becomes "1234"; six digits always fit in an Int, and empty text yields 0.
        val cleaned = v.filter { it.isDigit() }.take(6)
        custom.value = cleaned
        picking.value = cleaned.toIntOrNull() ?: 0
    }
}

/*
 * Text-change handler that keeps only the digits, capped at six, in the shared tip state.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.MutableState

internal class TipAmountInput(private val tipAmount: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // Strips every non-digit character, so input "1a2.3" becomes "123".
        val digits = it.filter { ch -> ch.isDigit() }
        tipAmount.value = digits.take(6)
    }
}

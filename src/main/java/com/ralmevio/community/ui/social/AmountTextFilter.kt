/*
 * Filters amount input to digits and one dot with at most two decimals, and ignores any result
 * over eight characters.
 */
package com.ralmevio.community.ui.social

import androidx.compose.runtime.MutableState

internal class AmountTextFilter(private val amountText: MutableState<String>) : (String) -> Unit {
    override fun invoke(s: String) {
        var f = s.filter { it.isDigit() || it == '.' }
        val dot = f.indexOf('.')
        // Later dots are dropped, so "12.3.456" becomes "12.34".
        if (dot >= 0) f = f.substring(dot + 1).let { f.substring(0, dot + 1) + it.replace(".", "").take(2) }
        if (f.length <= 8) amountText.value = f
    }
}

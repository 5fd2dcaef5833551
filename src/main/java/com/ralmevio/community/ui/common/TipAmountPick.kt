/*
 * Click callback for a preset tip amount: selects that amount and writes it as text into the
 * custom-amount field.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.MutableState

internal class TipAmountPick(
    private val amount: Int,
    private val picking: MutableState<Int>,
    private val custom: MutableState<String>,
) : (() -> Unit) {
    override fun invoke() { picking.value = amount; custom.value = amount.toString() }
}

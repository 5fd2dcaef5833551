/*
 * Writes a fixed string, chosen at construction, into the shared tip amount, replacing whatever
 * was typed there.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.MutableState

private class SetTipAmountAction(private val value: String, private val tipAmount: MutableState<String>) : () -> Unit { override fun invoke() { tipAmount.value = value } }

/*
 * Confirm action that passes the fixed amount and the blessing state's value at click time to
 * onConfirm.
 */
package com.ralmevio.community.ui.social

import androidx.compose.runtime.MutableState

internal class ConfirmRedPacketAction(
    private val onConfirm: (Double, String) -> Unit, private val amount: Double,
    private val blessing: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onConfirm(amount, blessing.value)
    }
}

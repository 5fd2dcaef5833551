/*
 * Tip reply with an ok flag, a Double balance and an Int amount.
 */
package com.ralmevio.community.data

data class TipResult(
    val ok: Boolean = true,
    val balance: Double = 0.0,
    val amount: Int = 0
)

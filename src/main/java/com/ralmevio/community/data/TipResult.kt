/*
 * Tip reply with an ok flag, a Double balance, an Int amount and the tip count after it.
 */
package com.ralmevio.community.data

data class TipResult(
    val ok: Boolean = true,
    val balance: Double = 0.0,
    val amount: Int = 0,
    val count: Int = 0
)

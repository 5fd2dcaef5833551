/*
 * Carries a medal purchase result; every field has a default.
 */
package com.ralmevio.community.data

data class MedalBuyOut(
    val ok: Boolean = true,
    val balance: Int = 0,
    val message: String = ""
)

/*
 * Swap request whose direction defaults to coin2xd and whose amount defaults to zero.
 */
package com.ralmevio.community.data

data class SwapIn(val direction: String = "coin2xd", val amount: Int = 0)

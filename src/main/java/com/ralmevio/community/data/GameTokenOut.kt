/*
 * Wraps a code and message around optional GameTokenData, null when absent.
 */
package com.ralmevio.community.data

data class GameTokenOut(
    val code: Int = 0,
    val msg: String = "",
    val data: GameTokenData? = null,
)

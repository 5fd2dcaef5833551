/*
 * Pairs a token string with its player, which may be null.
 */
package com.ralmevio.community.data

data class GameTokenData(
    val token: String = "",
    val player: GamePlayer? = null,
)

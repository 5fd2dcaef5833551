/*
 * Describes the player nested in a game token response, with the JSON key is_vip mapped onto
 * isVip.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class GamePlayer(
    val uid: Int = 0,
    val username: String = "",
    val nickname: String = "",
    val level: Int = 1,
    val exp: Int = 0,
    val avatar: String = "",
    @SerializedName("is_vip") val isVip: Boolean = false,
)

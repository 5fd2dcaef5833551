/*
 * A user as shown on a card, with level, level effect, VIP flag and follow state, where
 * SerializedName maps the snake_case JSON keys.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class CardUserOut(
    val id: Int = 0,
    val username: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val level: Int = 1,
    @SerializedName("level_effect") val levelEffect: String = "normal",
    @SerializedName("is_vip") val isVip: Boolean = false,
    val followed: Boolean = false,
)

/*
 * Carries one ranking entry decoded by Gson, mapping snake_case JSON keys onto camelCase
 * properties.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * All properties have defaults, so keys missing from the JSON keep these values; level starts at
 * 1.
 */
data class RankItemOut(
    val rank: Int = 0,
    @SerializedName("user_id") val userId: Int = 0,
    val username: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val level: Int = 1,
    @SerializedName("level_effect") val levelEffect: String = "normal",
    @SerializedName("name_color") val nameColor: String = "",
    @SerializedName("text_effect") val textEffect: String = "",
    @SerializedName("is_vip") val isVip: Boolean = false,
    val score: Int = 0,
    @SerializedName("is_me") val isMe: Boolean = false,
    val followed: Boolean = false,
)

/*
 * Holds one friend entry as read through Gson, with the JSON key level_effect mapped onto
 * levelEffect.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class FriendOut(
    val id: Int = 0,
    val username: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val level: Int = 1,
    @SerializedName("level_effect") val levelEffect: String = "normal",
    val unread: Int = 0
)

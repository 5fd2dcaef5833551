/*
 * Holds one friend request entry as read through Gson, with the JSON keys user_id and created_at
 * mapped onto userId and createdAt.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class FriendReqOut(
    val id: Int = 0,
    @SerializedName("user_id") val userId: Int = 0,
    val username: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val level: Int = 1,
    val message: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

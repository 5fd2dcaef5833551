/*
 * Holds a posted comment with its author's nickname and avatar, and maps snake_case JSON keys to
 * properties through Gson's SerializedName.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor.
 */
data class AppCommentOut(
    val id: Int = 0,
    @SerializedName("app_id") val appId: Int = 0,
    @SerializedName("user_id") val userId: Int = 0,
    val nickname: String = "",
    val avatar: String = "",
    val content: String = "",
    val rating: Int = 5,
    @SerializedName("created_at") val createdAt: String = "",
)

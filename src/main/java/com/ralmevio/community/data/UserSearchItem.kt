package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 🔍 用户搜索结果项 */
data class UserSearchItem(
    val id: Int = 0,
    val uid: String = "",
    val nickname: String = "",
    val username: String = "",
    val avatar: String = "",
    val bio: String = "",
    val level: Int = 1,
    @SerializedName("is_vip") val isVip: Boolean = false,
    @SerializedName("match_type") val matchType: String = "",
    @SerializedName("follower_count") val followerCount: Int = 0,
)

package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 关注/取关结果 */
data class FollowResult(
    val followed: Boolean = false,
    @SerializedName("follower_count") val followerCount: Int = 0,
)

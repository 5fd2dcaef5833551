package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 他人主页信息（对应后端 SocialUserOut） */
data class SocialUserOut(
    val id:            Int     = 0,
    val username:      String  = "",
    val nickname:      String  = "",
    val avatar:        String  = "",
    val exp:           Int     = 0,
    val level:         Int     = 1,
    @SerializedName("level_effect")   val levelEffect:   String  = "normal",
    @SerializedName("is_vip")         val isVip:         Boolean = false,
    @SerializedName("follower_count") val followerCount: Int     = 0,
    @SerializedName("following_count") val followingCount: Int   = 0,
    val followed:      Boolean = false,
    @SerializedName("is_self")        val isSelf:        Boolean = false,
    @SerializedName("moment_count")   val momentCount:   Int     = 0,
    @SerializedName("app_count")      val appCount:      Int     = 0,
)

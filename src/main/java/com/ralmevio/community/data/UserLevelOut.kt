package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

// ==================== 等级特效 ====================
data class UserLevelOut(
    val id: Int = 0,
    val username: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val exp: Int = 0,
    val level: Int = 1,
    @SerializedName("level_effect")
    val levelEffect: String = "normal",
    @SerializedName("name_color")
    val nameColor: String = "",
    @SerializedName("text_effect")
    val textEffect: String = "",
    @SerializedName("next_exp")
    val nextExp: Int = 0,
    @SerializedName("can_video")
    val canVideo: Boolean = false,
    @SerializedName("is_friend")
    val isFriend: Boolean = false,
    @SerializedName("friend_status")
    val friendStatus: String = ""
)

package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default and falls back when absent, and vipExpire
 * stays null when no VIP expiry is sent.
 */
data class UserOut(
    val id: Int = 0,
    /** 对外展示的 UID 号（与数字 id 不同；未分配时为空串） */
    val uid: String = "",
    val username: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val email: String = "",
    @SerializedName("is_admin")
    val isAdmin: Boolean = false,
    val exp: Int = 0,
    val level: Int = 1,
    @SerializedName("name_color")
    val nameColor: String = "",
    @SerializedName("text_effect")
    val textEffect: String = "",
    @SerializedName("is_vip")
    val isVip: Boolean = false,
    @SerializedName("vip_expire")
    val vipExpire: String? = null,
    val balance: Int = 0,
    @SerializedName("page_bg")
    val pageBg: String = "",
    @SerializedName("chat_bubble")
    val chatBubble: String = "",
    @SerializedName("created_at")
    val createdAt: String = ""
)

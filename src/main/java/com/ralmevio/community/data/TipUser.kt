package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 打赏榜上的一位用户 */
data class TipUser(
    @SerializedName("user_id") val userId: Int = 0,
    val nickname: String = "",
    val avatar: String = "",
    val amount: Int = 0,
)

package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 提交资料完成注册（昵称/头像可不填，默认空串） */
data class AggRegisterIn(
    val ticket: String,
    val username: String,
    val password: String,
    val nickname: String = "",
    @SerializedName("avatar_url") val avatarUrl: String = ""
)

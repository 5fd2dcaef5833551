package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

// ===== 认证 =====
/** 发邮箱验证码；换绑等需先答图形验证码时带上 captcha_token 与 answer（不带则为 null，不序列化） */
data class SendCodeIn(
    val email: String,
    val purpose: String = "register",
    @SerializedName("captcha_token") val captchaToken: String? = null,
    val answer: Int? = null,
)

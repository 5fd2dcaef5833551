package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

// ── 登录响应 ──────────────────────────────────────────────────────────
data class TokenOut(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type")   val tokenType:   String = "bearer",
    val user: UserOut
)

package com.ralmevio.community.data

// ===== 签到 / 经验 =====
data class SignResult(
    val ok: Boolean = true,
    val gained: Int = 0,
    val exp: Int = 0,
    val level: Int = 1,
    val msg: String = ""
)

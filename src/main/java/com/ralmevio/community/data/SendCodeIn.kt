package com.ralmevio.community.data

// ===== 认证 =====
data class SendCodeIn(
    val email: String,
    val purpose: String = "register"
)

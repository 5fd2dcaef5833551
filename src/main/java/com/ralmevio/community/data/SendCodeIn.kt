package com.ralmevio.community.data

// ===== 认证 =====
data class SendCodeIn(
    val email: String,
    val purpose: String = "register",
    /** 算术验证题的 token 与答案（换绑邮箱发码时带上） */
    val token: String? = null,
    val answer: Int? = null,
)

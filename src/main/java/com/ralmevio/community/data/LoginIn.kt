package com.ralmevio.community.data

/** 用户名 + 密码登录请求体。 */
data class LoginIn(
    val username: String,
    val password: String,
)

package com.ralmevio.community.data

/** 注销账号（需密码确认） */
data class DeleteAccountIn(
    val password: String,
)

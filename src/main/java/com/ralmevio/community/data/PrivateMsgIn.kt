package com.ralmevio.community.data

/** 私信发送请求体：文本或 `[label]` 贴纸。 */
data class PrivateMsgIn(
    val content: String,
)

package com.ralmevio.community.data

/** VIP 聊天气泡样式。 */
data class BubbleStyle(
    val key: String = "",
    val name: String = "",
)

package com.ralmevio.community.data

/** 工具箱条目：打开 url 即用 */
data class ToolOut(
    val id: Int = 0,
    val name: String = "",
    val cover: String = "",
    val intro: String = "",
    val url: String = "",
)

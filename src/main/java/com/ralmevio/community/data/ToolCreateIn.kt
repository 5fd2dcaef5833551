package com.ralmevio.community.data

/** 上传工具（封面为已上传图片的地址） */
data class ToolCreateIn(
    val name: String,
    val cover: String = "",
    val intro: String = "",
    val url: String,
)

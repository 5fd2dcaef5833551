package com.ralmevio.community.data

/** 资源评论提交体 */
data class ResourceCommentIn(val content: String)

package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 发条评论 */
data class CommentCreateIn(
    val content: String,
    @SerializedName("parent_id") val parentId: Int? = null,
)

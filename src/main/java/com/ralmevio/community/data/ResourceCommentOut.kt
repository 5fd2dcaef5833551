package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 资源评论输出项 */
data class ResourceCommentOut(
    val id: Int = 0,
    @SerializedName("resource_id")  val resourceId: Int = 0,
    @SerializedName("user_id")      val userId: Int = 0,
    val nickname: String = "",
    val avatar: String = "",
    val content: String = "",
    @SerializedName("created_at")   val createdAt: String = "",
)

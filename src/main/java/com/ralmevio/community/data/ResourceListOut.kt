package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 分页响应 */
data class ResourceListOut(
    val total: Int = 0,
    val page: Int = 1,
    @SerializedName("has_more") val hasMore: Boolean = false,
    val items: List<ResourceOut> = emptyList(),
)

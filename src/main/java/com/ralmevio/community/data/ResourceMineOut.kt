package com.ralmevio.community.data

/** 我的资源列表（非分页） */
data class ResourceMineOut(
    val items: List<ResourceOut> = emptyList(),
)

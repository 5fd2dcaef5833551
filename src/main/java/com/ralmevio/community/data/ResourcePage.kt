/*
 * Holds one page of ResourceOut items, with a total count and a has_more paging flag.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class ResourcePage(
    val items: List<ResourceOut> = emptyList(),
    val total: Int = 0,
    @SerializedName("has_more") val hasMore: Boolean = false,
)

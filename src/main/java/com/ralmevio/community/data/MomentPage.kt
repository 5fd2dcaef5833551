/*
 * One page of moments with a total count and a more-pages flag.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class MomentPage(
    val items: List<MomentOut> = emptyList(),
    val total: Int = 0,
    @SerializedName("has_more") val hasMore: Boolean = false
)

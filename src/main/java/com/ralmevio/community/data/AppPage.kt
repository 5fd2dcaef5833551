/*
 * One page of apps decoded from JSON; has_more maps to hasMore.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class AppPage(
    val items: List<AppOut> = emptyList(),
    val total: Int = 0,
    @SerializedName("has_more") val hasMore: Boolean = false,
)

/*
 * Gson-mapped fields for a new moment; any omitted argument defaults to blank, empty or zero.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class MomentCreateIn(
    val title: String = "",
    val content: String = "",
    val images: List<String> = emptyList(),
    val videos: List<String> = emptyList(),
    @SerializedName("channel_id") val channelId: Int = 0,
)

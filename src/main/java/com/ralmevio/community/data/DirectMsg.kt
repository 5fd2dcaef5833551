/*
 * Models one direct message decoded by Gson, whose annotations map the is_read and created_at
 * keys.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class DirectMsg(
    val id: Int = 0,
    val title: String = "",
    val content: String = "",
    val sender: String = "",
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("created_at") val createdAt: String = "",
)

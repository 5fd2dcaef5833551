package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

// 应用内公告
data class AnnouncementOut(
    val id: Int = 0,
    val title: String = "",
    val content: String = "",
    @SerializedName("target_version") val targetVersion: String = "",
    @SerializedName("created_at") val createdAt: String = "",
)

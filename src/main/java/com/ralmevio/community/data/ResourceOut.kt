/*
 * Models one resource record read from JSON by Gson, with @SerializedName mapping snake_case keys
 * such as res_type onto camelCase properties.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson keeps them for missing keys; createdAt alone is nullable, resType
 * and status start as link and pending, and the other properties start empty, zero or false.
 */
data class ResourceOut(
    val id: Int = 0,
    val name: String = "",
    val summary: String = "",
    val description: String = "",
    val category: String = "",
    val avatar: String = "",
    val cover: String = "",
    val screenshots: List<String> = emptyList(),
    @SerializedName("res_type") val resType: String = "link",
    @SerializedName("download_url") val downloadUrl: String = "",
    @SerializedName("file_size") val fileSize: Long = 0,
    @SerializedName("is_paid") val isPaid: Boolean = false,
    val price: Int = 0,
    val status: String = "pending",
    @SerializedName("reject_reason") val rejectReason: String = "",
    @SerializedName("download_count") val downloadCount: Int = 0,
    @SerializedName("view_count") val viewCount: Int = 0,
    @SerializedName("tip_total") val tipTotal: Int = 0,
    @SerializedName("uploader_id") val uploaderId: Int = 0,
    @SerializedName("uploader_name") val uploaderName: String = "",
    val unlocked: Boolean = false,
    @SerializedName("like_count") val likes: Int = 0,
    @SerializedName("created_at") val createdAt: String? = null,
)

package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so the defaults hold for missing keys too; status starts as
 * "pending".
 */
data class Channel(
    val id: Int = 0,
    val name: String = "",
    val intro: String = "",
    val image: String = "",
    @SerializedName("owner_id") val ownerId: Int = 0,
    @SerializedName("owner_name") val ownerName: String = "",
    val status: String = "pending",
    @SerializedName("member_count") val memberCount: Int = 0,
    @SerializedName("post_count") val postCount: Int = 0,
    val joined: Boolean = false,
    @SerializedName("created_at") val createdAt: String = "",
)

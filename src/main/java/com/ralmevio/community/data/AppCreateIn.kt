/*
 * Gathers the fields for creating an app entry, and maps package, upload, link and APK keys to
 * snake_case names through Gson's SerializedName.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Only name is required; uploadType starts as "external", and the other fields start empty or at
 * zero.
 */
data class AppCreateIn(
    val name: String,
    @SerializedName("package_name") val packageName: String = "",
    val version: String = "",
    val summary: String = "",
    val description: String = "",
    val icon: String = "",
    val screenshots: List<String> = emptyList(),
    val category: String = "",
    @SerializedName("upload_type") val uploadType: String = "external",
    @SerializedName("ext_link") val extLink: String = "",
    @SerializedName("apk_url") val apkUrl: String = "",
    @SerializedName("apk_size") val apkSize: Long = 0,
)

/*
 * Describes one app listing decoded from snake_case JSON by Gson. It covers the upload type, APK
 * file or external link, review status and rejection reason, view and download counts, and the
 * uploader. It also carries the current user's permission and subscription flags.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson can use.
 * Any missing key therefore keeps its default, for example uploadType "external" and status
 * "pending".
 */
data class AppOut(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("package_name") val packageName: String = "",
    val version: String = "",
    val summary: String = "",
    val description: String = "",
    val icon: String = "",
    val screenshots: List<String> = emptyList(),
    val category: String = "",
    @SerializedName("upload_type") val uploadType: String = "external",
    @SerializedName("apk_url") val apkUrl: String = "",
    @SerializedName("apk_size") val apkSize: Long = 0L,
    @SerializedName("ext_link") val extLink: String = "",
    val status: String = "pending",
    @SerializedName("reject_reason") val rejectReason: String = "",
    @SerializedName("download_count") val downloadCount: Int = 0,
    @SerializedName("view_count") val viewCount: Int = 0,
    @SerializedName("uploader_id") val uploaderId: Int = 0,
    @SerializedName("uploader_name") val uploaderName: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    // 需管理员开通权限的应用：先订阅，开通后才能下载
    @SerializedName("has_permission") val hasPermission: Boolean = false,
    @SerializedName("is_subscribed") val isSubscribed: Boolean = false,
)

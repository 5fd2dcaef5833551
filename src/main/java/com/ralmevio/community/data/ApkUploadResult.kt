package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

// ── 上传 ──

data class ApkUploadResult(
    val ok: Boolean = true,
    val url: String = "",
    val size: Long = 0,
    @SerializedName("package_name") val packageName: String = "",
    val version: String = "",
    @SerializedName("version_code") val versionCode: Int = 0,
    val name: String = ""
)

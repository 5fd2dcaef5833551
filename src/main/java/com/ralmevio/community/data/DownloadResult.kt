package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 下载结果（含下载地址） */
data class DownloadResult(
    val ok: Boolean = true,
    @SerializedName("download_count") val downloadCount: Int = 0,
    val url: String = "",
)

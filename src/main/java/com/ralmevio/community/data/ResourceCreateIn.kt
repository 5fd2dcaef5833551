package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 创建资源 */
data class ResourceCreateIn(
    val name: String,
    val summary: String = "",
    val description: String = "",
    val category: String = "",
    val cover: String = "",
    val screenshots: List<String> = emptyList(),
    @SerializedName("res_type")      val resType: String = "link",
    @SerializedName("download_url")  val downloadUrl: String = "",
    @SerializedName("file_size")     val fileSize: Long = 0L,
    @SerializedName("is_paid")       val isPaid: Boolean = false,
    val price: Int = 0,
)

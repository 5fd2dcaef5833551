package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

// 横幅广告
data class AdOut(
    val id: Int = 0,
    val title: String = "",
    val image: String = "",
    val link: String = "",
    val sort: Int = 0,
    val active: Boolean = true,
    @SerializedName("start_at") val startAt: String = "",
    @SerializedName("end_at") val endAt: String = "",
)

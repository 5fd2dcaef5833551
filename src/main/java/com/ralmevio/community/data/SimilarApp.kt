/*
 * Describes one similar app read by Gson; every field has a default, and the download_count key
 * maps to downloadCount.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class SimilarApp(
    val id: Int = 0,
    val name: String = "",
    val icon: String = "",
    val version: String = "",
    @SerializedName("download_count") val downloadCount: Int = 0,
)

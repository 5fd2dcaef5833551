/*
 * Holds one splash ad decoded with Gson, mapping snake_case JSON keys through SerializedName;
 * fields absent from the JSON keep their defaults, such as skipSeconds of 3.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class SplashAdOut(
    val id: Int = 0,
    val image: String = "",
    val link: String = "",
    val title: String = "",
    @SerializedName("skip_seconds") val skipSeconds: Int = 3,
    val enabled: Boolean = true,
    val sort: Int = 0,
    @SerializedName("view_count") val viewCount: Int = 0,
    @SerializedName("click_count") val clickCount: Int = 0,
)

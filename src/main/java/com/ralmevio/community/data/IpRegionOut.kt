/*
 * IP region reply; SerializedName binds the ip_region and ip_hidden keys to camelCase fields.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class IpRegionOut(
    val ok: Boolean = false,
    @SerializedName("ip_region") val ipRegion: String = "未知",
    @SerializedName("ip_hidden") val ipHidden: Int = 0,
)

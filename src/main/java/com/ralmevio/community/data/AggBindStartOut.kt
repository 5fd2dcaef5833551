/*
 * Code, message, pt and bind URL; the bind_url key maps through SerializedName.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class AggBindStartOut(
    val code: Int = 0,
    val msg: String = "",
    val pt: String = "",
    @SerializedName("bind_url") val bindUrl: String = "",
)

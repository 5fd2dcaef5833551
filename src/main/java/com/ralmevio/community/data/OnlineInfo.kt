/*
 * Holds an online count plus its window in minutes, which defaults to 5.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class OnlineInfo(
    val online: Int = 0,
    @SerializedName("window_minutes") val windowMinutes: Int = 5,
)

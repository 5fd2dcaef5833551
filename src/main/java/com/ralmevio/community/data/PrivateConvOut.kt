/*
 * Gson maps last_msg and last_time keys; user may be null, unread defaults zero.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class PrivateConvOut(
    val user: CardUserOut? = null,
    @SerializedName("last_msg") val lastMsg: String = "",
    @SerializedName("last_time") val lastTime: String = "",
    val unread: Int = 0
)

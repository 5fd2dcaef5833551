/*
 * Request body for registering with a QQ ticket; Gson writes qqTicket as "qq_ticket".
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class QqRegisterIn(
    @SerializedName("qq_ticket") val qqTicket: String,
    val username: String,
    val password: String,
    val nickname: String = "",
)

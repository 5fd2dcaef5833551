/*
 * One binding's state: a bound flag, nickname, avatar, and creation and last-login times kept as
 * strings.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class AggBindInfo(
    val bound: Boolean = false,
    val nickname: String = "",
    val avatar: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("last_login") val lastLogin: String = "",
)

/*
 * Response reporting whether a QQ account is bound, with "qq_nick" read into qqNick.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class QqStatusOut(
    val code: Int = 0,
    val msg: String = "",
    val bound: Boolean = false,
    @SerializedName("qq_nick") val qqNick: String = "",
)

/*
 * Carries one redemption record decoded by Gson; JSON keys that are missing keep the declared
 * defaults.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class RedeemRecord(
    val id: Int = 0,
    val code: String = "",
    val kind: String = "",
    val amount: Int = 0,
    val detail: String = "",
    @SerializedName("created_at") val createdAt: String = "",
)

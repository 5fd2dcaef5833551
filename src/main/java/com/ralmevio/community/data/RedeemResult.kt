/*
 * Result of a redeem, with ok defaulting to true and SerializedName mapping vip_expire and is_vip.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class RedeemResult(
    val ok: Boolean = true,
    val kind: String = "",
    val amount: Int = 0,
    val detail: String = "",
    val balance: Double = 0.0,
    @SerializedName("vip_expire") val vipExpire: String = "",
    @SerializedName("is_vip") val isVip: Boolean = false
)

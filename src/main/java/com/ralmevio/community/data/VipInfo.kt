/*
 * Holds VIP status, balance, styling strings and the plans list. Snake_case JSON keys map through
 * SerializedName, and a missing plans key leaves plans as an empty list.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class VipInfo(
    @SerializedName("is_vip")     val isVip: Boolean = false,
    @SerializedName("vip_expire") val vipExpire: String = "",
    val balance: Int = 0,
    @SerializedName("page_bg")    val pageBg: String = "",
    @SerializedName("chat_bubble") val chatBubble: String = "",
    val plans: List<VipPlan> = emptyList(),
)

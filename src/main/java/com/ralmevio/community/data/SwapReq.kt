package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 金币 ⇄ XD 互换请求；direction 为 "coin_to_xd" 或 "xd_to_coin" */
data class SwapReq(
    @SerializedName("amount_cents") val amountCents: Int,
    val direction: String,
)

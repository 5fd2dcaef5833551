package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

// 互换规则
data class SwapInfo(
    @SerializedName("coin_cents")   val coinCents: Int = 0,
    @SerializedName("coin_balance") val coinBalance: Double = 0.0,
    @SerializedName("xd_balance")   val xdBalance: Double = 0.0,
    @SerializedName("xd_bound")     val xdBound: Boolean = false,
    @SerializedName("coin_per_xd")  val coinPerXd: Double = 10.0,
    @SerializedName("base_rate")    val baseRate: Double = 10.0,
    @SerializedName("rate_online")  val rateOnline: Boolean = false,
    @SerializedName("rate_text")    val rateText: String = ""
)

package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

// 互换结果
data class SwapResult(
    val ok: Boolean = false,
    val direction: String = "",
    @SerializedName("coin_change") val coinChange: Int = 0,
    @SerializedName("xd_change")   val xdChange: Double = 0.0,
    @SerializedName("coin_balance") val coinBalance: Double = 0.0,
    val msg: String = ""
)

package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 🪙 金币部分 */
data class WalletCoinPart(
    @SerializedName("balance_cents") val balanceCents: Int = 0,
    val balance: Double = 0.0,
    @SerializedName("coin_per_yuan") val coinPerYuan: Int = 10,
)

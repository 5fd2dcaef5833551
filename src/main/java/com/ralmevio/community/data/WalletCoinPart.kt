package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 🪙 金币部分 */
data class WalletCoinPart(
    @SerializedName("balance_cents") val balanceCents: Int = 0,
    val balance: Double = 0.0,
    @SerializedName("coin_per_yuan") val coinPerYuan: Int = 10,
    val level: Int = 0,
    @SerializedName("total_earned") val totalEarned: Int = 0,
    @SerializedName("total_spent") val totalSpent: Int = 0,
    @SerializedName("sign_days") val signDays: Int = 0,
)

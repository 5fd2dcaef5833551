package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 🏦 XD 余额部分（含银行账户绑定信息） */
data class WalletXdPart(
    val bound: Boolean = false,
    val balance: Double = 0.0,
    @SerializedName("bank_username") val bankUsername: String = "",
    @SerializedName("rate_to_coin") val rateToCoin: Double = 10.0,
    @SerializedName("bank_bind_url") val bankBindUrl: String = "",
    @SerializedName("bank_home_url") val bankHomeUrl: String = "",
    @SerializedName("total_earned") val totalEarned: Int = 0,
    @SerializedName("total_spent") val totalSpent: Int = 0,
)

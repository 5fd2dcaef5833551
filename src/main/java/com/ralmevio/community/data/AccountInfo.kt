/*
 * Account balance, in and out totals, coin-per-yuan rate and log; snake_case JSON keys map through
 * SerializedName.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class AccountInfo(
    val balance: Double = 0.0,
    @SerializedName("total_in") val totalIn: Int = 0,
    @SerializedName("total_out") val totalOut: Int = 0,
    @SerializedName("coin_per_yuan") val coinPerYuan: Int = 10,
    val logs: List<BalanceLogItem> = emptyList(),
)

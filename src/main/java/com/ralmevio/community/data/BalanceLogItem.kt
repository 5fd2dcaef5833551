/*
 * Models one balance-log entry read from JSON through Gson.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class BalanceLogItem(
    val id: Int = 0,
    val delta: Int = 0,
    val kind: String = "",
    val detail: String = "",
    @SerializedName("moment_id") val momentId: Int = 0,
    @SerializedName("balance_after") val balanceAfter: Int = 0,
    @SerializedName("created_at") val createdAt: String = "",
)

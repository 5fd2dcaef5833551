/*
 * Ranking response with its type, range, update time, the caller's own rank and score, and the
 * entries.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so fields missing from the JSON keep these values.
 */
data class RankOut(
    val type: String = "sign",
    val range: String = "all",
    @SerializedName("updated_at") val updatedAt: String = "",
    @SerializedName("my_rank") val myRank: Int = 0,
    @SerializedName("my_score") val myScore: Double = 0.0,
    val items: List<RankItemOut> = emptyList(),
)

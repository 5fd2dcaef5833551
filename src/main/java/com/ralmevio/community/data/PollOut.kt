/*
 * Holds a poll as Gson reads it from JSON: snake_case keys map to camelCase properties, and
 * defaults fill any missing key.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * myOptionId and endAt stay null when their keys are absent.
 */
data class PollOut(
    val id: Int = 0,
    @SerializedName("moment_id") val momentId: Int = 0,
    val question: String = "",
    val multi: Boolean = false,
    @SerializedName("end_at") val endAt: String? = null,
    val ended: Boolean = false,
    @SerializedName("total_votes") val totalVotes: Int = 0,
    val options: List<PollOptionOut> = emptyList(),
    @SerializedName("my_option_id") val myOptionId: Int? = null,
    @SerializedName("can_vote") val canVote: Boolean = true,
)

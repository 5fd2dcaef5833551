/*
 * Request to create a poll; endAt is sent as end_at and may be null.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class PollCreateIn(
    val question: String,
    val options: List<PollOptionIn>,
    @SerializedName("end_at") val endAt: String? = null
)

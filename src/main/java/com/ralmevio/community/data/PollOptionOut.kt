/*
 * One poll option's vote count, percentage and whether the current user chose it.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class PollOptionOut(
    val id: Int = 0,
    val text: String = "",
    val votes: Int = 0,
    val percent: Float = 0f,
    @SerializedName("my_vote") val myVote: Boolean = false
)

/*
 * Carries one chosen option id, written to JSON under the option_id key.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class PollVoteIn(
    @SerializedName("option_id") val optionId: Int,
)

/*
 * Lists owned and worn medal codes plus role tag and honor state.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Snake_case JSON keys map to these camelCase fields through SerializedName.
 */
data class MedalMineOut(
    val owned: List<String> = emptyList(),
    val wearing: List<String> = emptyList(),
    @SerializedName("role_tag") val roleTag: String = "",
    val honor: String = "",
    @SerializedName("honor_status") val honorStatus: String = "none"
)

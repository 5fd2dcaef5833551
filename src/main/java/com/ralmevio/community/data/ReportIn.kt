/*
 * Report request body; Gson writes targetType and targetId under the keys target_type and
 * target_id.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class ReportIn(
    @SerializedName("target_type") val targetType: String,
    @SerializedName("target_id") val targetId: Int,
    val reason: String,
    val detail: String = ""
)

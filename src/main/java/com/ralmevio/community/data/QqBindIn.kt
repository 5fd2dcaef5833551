/*
 * Carries one ticket string, written to JSON under the qq_ticket key.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class QqBindIn(
    @SerializedName("qq_ticket") val qqTicket: String,
)

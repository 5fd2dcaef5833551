/*
 * JSON input for an email change, pairing new_email with a code.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class ChangeEmailIn(
    @SerializedName("new_email") val newEmail: String,
    val code: String,
)

/*
 * JSON input for a username change, keyed new_username plus password.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class ChangeUsernameIn(
    @SerializedName("new_username") val newUsername: String,
    val password: String,
)

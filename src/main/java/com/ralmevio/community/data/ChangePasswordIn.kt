/*
 * JSON input for a password change, keyed old_password and new_password.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class ChangePasswordIn(
    @SerializedName("old_password") val oldPassword: String,
    @SerializedName("new_password") val newPassword: String,
)

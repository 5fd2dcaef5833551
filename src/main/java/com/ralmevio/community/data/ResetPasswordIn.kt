/*
 * Password reset body; Gson writes newPassword under the JSON key new_password.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class ResetPasswordIn(
    val email: String,
    val code: String,
    @SerializedName("new_password") val newPassword: String
)

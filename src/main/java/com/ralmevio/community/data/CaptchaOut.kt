/*
 * Captcha challenge holding a token, a question, image_url and expires_in, which defaults to 300.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class CaptchaOut(
    val token: String = "", val question: String = "",
    @SerializedName("image_url") val imageUrl: String = "",
    @SerializedName("expires_in") val expiresIn: Int = 300,
)

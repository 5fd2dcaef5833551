/*
 * Outgoing body for chat appearance settings; every field is nullable and defaults to null, so any
 * of them can be left unset.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class ChatSettingIn(
    @SerializedName("chat_theme") val chatTheme: String? = null,
    @SerializedName("chat_bg") val chatBg: String? = null,
    @SerializedName("name_color") val nameColor: String? = null,
    @SerializedName("text_effect") val textEffect: String? = null,
)

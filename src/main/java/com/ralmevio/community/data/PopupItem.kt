/*
 * Describes a popup with a title, content, an image and two buttons, each with text, an action and
 * a URL. Gson maps the snake_case button keys onto these properties.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Both button actions default to close and target defaults to all when absent.
 */
data class PopupItem(
    val id: Int = 0,
    val enabled: Boolean = false,
    val title: String = "",
    val content: String = "",
    val image: String = "",
    @SerializedName("btn1_text") val btn1Text: String = "",
    @SerializedName("btn1_action") val btn1Action: String = "close",
    @SerializedName("btn1_url") val btn1Url: String = "",
    @SerializedName("btn2_text") val btn2Text: String = "",
    @SerializedName("btn2_action") val btn2Action: String = "close",
    @SerializedName("btn2_url") val btn2Url: String = "",
    @SerializedName("force_exit") val forceExit: Boolean = false,
    val priority: Int = 0,
    val target: String = "all",
    val once: Boolean = false,
)

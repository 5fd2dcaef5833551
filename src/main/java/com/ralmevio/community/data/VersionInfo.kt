/*
 * Holds version-check fields for Gson. SerializedName maps the snake_case keys, and every
 * parameter has a default, so keys missing from the JSON keep those defaults.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class VersionInfo(
    @SerializedName("latest_version") val latestVersion: String = "",
    @SerializedName("min_version")    val minVersion: String = "",
    val force: Boolean = false,
    @SerializedName("download_url") val downloadUrl: String = "",
    val changelog: String = "",
    val notice: String = "",
)

/*
 * Upload outcome; every field has a default, so unset values read false, empty or zero.
 */
package com.ralmevio.community.data

data class CodeFileUploadResult(
    val ok: Boolean = false,
    val url: String = "",
    val name: String = "",
    val size: Int = 0,
    val ext: String = "",
    val chars: Int = 0,
)

/*
 * Carries an upload's ok flag and url; absent values default to true and empty.
 */
package com.ralmevio.community.data

data class UploadResult(
    val ok: Boolean = true,
    val url: String = ""
)

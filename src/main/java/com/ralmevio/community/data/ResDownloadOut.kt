/*
 * Download reply carrying a url string, with ok defaulting to true.
 */
package com.ralmevio.community.data

data class ResDownloadOut(val ok: Boolean = true, val url: String = "")

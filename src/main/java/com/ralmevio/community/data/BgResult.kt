/*
 * Holds an ok flag and a url; missing keys default to true and an empty string.
 */
package com.ralmevio.community.data

data class BgResult(val ok: Boolean = true, val url: String = "")

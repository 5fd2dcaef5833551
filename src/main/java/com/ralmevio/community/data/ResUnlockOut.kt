/*
 * Unlock reply that adds a msg string to the ok flag and url.
 */
package com.ralmevio.community.data

data class ResUnlockOut(val ok: Boolean = true, val url: String = "", val msg: String = "")

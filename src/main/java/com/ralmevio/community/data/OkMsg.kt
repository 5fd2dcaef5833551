/*
 * Holds an ok flag, true by default, and a message string.
 */
package com.ralmevio.community.data

data class OkMsg(val ok: Boolean = true, val msg: String = "")

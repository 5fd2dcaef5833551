/*
 * Carries ok and blocked flags; missing keys fall back to true and false.
 */
package com.ralmevio.community.data

data class BlockedResult(val ok: Boolean = true, val blocked: Boolean = false)

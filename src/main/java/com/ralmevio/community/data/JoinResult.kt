/*
 * Carries two flags, where missing keys leave ok true and joined false.
 */
package com.ralmevio.community.data

data class JoinResult(
    val ok: Boolean = true,
    val joined: Boolean = false,
)

package com.ralmevio.community.data

/**
 * A null nickname leaves the value unspecified rather than clearing it.
 */
data class ProfileUpdateIn(val nickname: String? = null)

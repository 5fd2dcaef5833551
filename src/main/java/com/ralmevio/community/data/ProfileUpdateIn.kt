package com.ralmevio.community.data

/**
 * A null nickname or avatar leaves that value unspecified rather than clearing it.
 */
data class ProfileUpdateIn(val nickname: String? = null, val avatar: String? = null)

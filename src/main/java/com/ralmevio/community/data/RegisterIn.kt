/*
 * Request body for registration; nickname, email and code may stay null.
 */
package com.ralmevio.community.data

data class RegisterIn(
    val username: String,
    val password: String,
    val nickname: String? = null,
    val email: String? = null,
    val code: String? = null,
)

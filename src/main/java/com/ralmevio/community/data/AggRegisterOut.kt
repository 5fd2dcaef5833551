/*
 * Registration reply carrying a code, message, token and user, all defaulted.
 */
package com.ralmevio.community.data

data class AggRegisterOut(
    val code: Int = 0,
    val msg: String = "",
    val token: String = "",
    val user: AggUser = AggUser()
)

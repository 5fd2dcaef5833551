/*
 * User record with every field defaulted, so AggUser() needs no arguments.
 */
package com.ralmevio.community.data

data class AggUser(
    val id: Int = 0,
    val nickname: String = "",
    val username: String = "",
    val avatar: String = "",
    val uid: String = ""
)

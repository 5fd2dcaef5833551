/*
 * Holds a code, a message and a ticket, which default to zero or empty.
 */
package com.ralmevio.community.data

data class QqPassOut(
    val code: Int = 0,
    val msg: String = "",
    val ticket: String = "",
)

/*
 * Holds a heartbeat reply: a success flag, which defaults to true, and an online count.
 */
package com.ralmevio.community.data

data class HeartbeatOut(val ok: Boolean = true, val online: Int = 0)

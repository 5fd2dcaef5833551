/*
 * Wraps a single unread count that defaults to 0.
 */
package com.ralmevio.community.data

data class UnreadCount(val unread: Int = 0)

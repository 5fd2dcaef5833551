/*
 * Immutable comment record; rating defaults to zero and createdAt to an empty string when omitted.
 */
package com.ralmevio.community.ui.common

data class UiComment(
    val id: Int,
    val userId: Int,
    val nickname: String,
    val avatar: String,
    val content: String,
    val rating: Int = 0,
    val createdAt: String = ""
)

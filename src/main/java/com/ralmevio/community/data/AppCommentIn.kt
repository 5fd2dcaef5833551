/*
 * Carries a new comment's text and a rating that defaults to 5.
 */
package com.ralmevio.community.data

data class AppCommentIn(
    val content: String,
    val rating: Int = 5,
)

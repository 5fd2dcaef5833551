/*
 * Wraps a list of category names as plain strings, defaulting to empty.
 */
package com.ralmevio.community.data

data class ResCategoriesOut(
    val items: List<String> = emptyList()
)

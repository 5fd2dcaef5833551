/*
 * Immutable snapshot of four UI values; by default every flag is false and there is no toast text.
 */
package com.ralmevio.community.ui.square

data class PostUiState(
    val isVip: Boolean = false,
    val uploading: Boolean = false,
    val submitting: Boolean = false,
    val toast: String? = null
)

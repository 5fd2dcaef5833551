/*
 * Pairs an ok flag with a pinned state, which defaults to false.
 */
package com.ralmevio.community.data

data class PinnedResult(val ok: Boolean = true, val pinned: Boolean = false)

/*
 * Rating summary with an average, a count and an optional per-star distribution.
 */
package com.ralmevio.community.data

data class RatingOut(
    val avg: Double = 0.0,
    val count: Int = 0,
    val dist: List<RatingStar>? = null,
)

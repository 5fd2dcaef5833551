package com.ralmevio.community.data

/** FAQ */
data class FaqOut(
    val id: Int = 0,
    val question: String = "",
    val answer: String = "",
    val category: String = "",
    val sort: Int = 0,
    val pinned: Boolean = false,
    val active: Boolean = true,
)

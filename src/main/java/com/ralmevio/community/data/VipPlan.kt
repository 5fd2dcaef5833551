/*
 * Describes one plan by key, name, integer price and days. No field has a default.
 */
package com.ralmevio.community.data

data class VipPlan(
    val key: String,
    val name: String,
    val price: Int,
    val days: Int,
)

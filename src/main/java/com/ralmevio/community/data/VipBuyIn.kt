/*
 * Wraps one plan string. It has no default, so plan must be given.
 */
package com.ralmevio.community.data

data class VipBuyIn(val plan: String)

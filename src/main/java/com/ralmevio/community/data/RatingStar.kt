/*
 * One distribution bucket: how many ratings gave this star value.
 */
package com.ralmevio.community.data

data class RatingStar(val star: Int = 5, val count: Int = 0)

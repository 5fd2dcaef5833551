/*
 * Like reply: liked state and count, defaulting to false and zero.
 */
package com.ralmevio.community.data

data class LikeOut(val liked: Boolean = false, val count: Int = 0)

/*
 * Code, message and pt, each defaulting to zero or empty.
 */
package com.ralmevio.community.data

data class AggPassOut(val code: Int = 0, val msg: String = "", val pt: String = "")

/*
 * Holds a type, token and answer, none with a default.
 */
package com.ralmevio.community.data

data class AggBindIn(val type: String, val token: String, val answer: String)

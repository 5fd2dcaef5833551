/*
 * Wraps a list of integer pins that defaults to empty.
 */
package com.ralmevio.community.data

data class PinsOut(val pins: List<Int> = emptyList())

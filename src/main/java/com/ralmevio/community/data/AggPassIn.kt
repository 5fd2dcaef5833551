/*
 * Pairs a token with an answer; both are required constructor arguments.
 */
package com.ralmevio.community.data

data class AggPassIn(val token: String, val answer: String)

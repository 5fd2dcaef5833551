/*
 * Response listing the medal codes now worn; empty list by default.
 */
package com.ralmevio.community.data

data class MedalWearOut(val wearing: List<String> = emptyList())

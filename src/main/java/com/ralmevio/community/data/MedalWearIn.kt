/*
 * Request body naming the medal codes to wear, as plain strings.
 */
package com.ralmevio.community.data

data class MedalWearIn(val codes: List<String>)

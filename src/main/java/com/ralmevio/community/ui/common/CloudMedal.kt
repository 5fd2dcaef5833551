/*
 * Holds one medal's display data; only code is required, other fields default.
 */
package com.ralmevio.community.ui.common

data class CloudMedal(
    val code: String,
    val name: String = "",
    val imageUrl: String = "",
    val kind: String = "normal",
    val price: Int = 0,
    val animated: Boolean = false,
    val desc: String = "",
)

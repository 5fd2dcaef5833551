/*
 * Wraps a splash reply with an ok flag; ad stays null when the reply carries no ad.
 */
package com.ralmevio.community.data

data class SplashResp(
    val ok: Boolean = true,
    val ad: SplashAdOut? = null,
)

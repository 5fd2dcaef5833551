/*
 * Wraps one optional popup, which stays null when the key is absent.
 */
package com.ralmevio.community.data

data class PopupActiveOut(
    val popup: PopupItem? = null,
)

/*
 * Compose state holding a ban message; composables reading msg recompose after set or clear.
 */
package com.ralmevio.community.data

import androidx.compose.runtime.mutableStateOf

object BannedState {
    private val _msg = mutableStateOf<String?>(null)
    val msg: String? get() = _msg.value
    fun set(m: String) { _msg.value = m }
    fun clear() { _msg.value = null }
}

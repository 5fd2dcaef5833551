/*
 * Text-change callback that writes each new package value into shared Compose state.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.runtime.MutableState

private class PkgChangeHandler(private val pkg: MutableState<String>) : (String) -> Unit {
    override fun invoke(newValue: String) { pkg.value = newValue }
}

/*
 * Text-change callback that writes each new value into the external-link state.
 */
package com.ralmevio.community.ui.appstore

class ExtLinkSetter(private val extLink: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { extLink.value = it }
}

/*
 * Text-change callback that writes each new value into the name state.
 */
package com.ralmevio.community.ui.appstore

class NameSetter(private val name: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { name.value = it }
}

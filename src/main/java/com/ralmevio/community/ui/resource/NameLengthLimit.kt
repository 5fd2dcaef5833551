/*
 * Returns a text-change handler bound to one name state; rejected input keeps the previous value.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.MutableState

// Accepts a new name only while it stays within 60 characters.
private fun NameLengthLimit(name: MutableState<String>): (String) -> Unit = {
    if (it.length <= 60) {
        name.value = it
    }
}

/*
 * Returns a change callback that writes each new text into link.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.MutableState

internal fun LinkChangeHandler(link: MutableState<String>): (String) -> Unit =
    { it: String -> link.value = it }

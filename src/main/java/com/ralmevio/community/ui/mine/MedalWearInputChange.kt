/*
 * Returns an input handler that rejects any edit longer than six characters and keeps the old
 * text.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

internal fun honorInputChange(input: MutableState<String>): (String) -> Unit = fun(v: String) {
    if (v.length <= 6) input.value = v
}

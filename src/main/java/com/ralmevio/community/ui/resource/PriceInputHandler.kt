/*
 * Builds the change callback for the price field.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.MutableState

internal fun PriceInputHandler(price: MutableState<String>): (String) -> Unit =
    { it: String ->
        // 只接受数字，最多 7 位（对应 0–9999999）。
        if (it.length <= 7) price.value = it.filter { c -> c.isDigit() }
    }

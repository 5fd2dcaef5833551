/*
 * Returns a switch callback that stores the checked flag into isPaid.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.MutableState

internal fun PaidToggleHandler(isPaid: MutableState<Boolean>): (Boolean) -> Unit =
    { checked: Boolean -> isPaid.value = checked }

/*
 * Shows the typed length against the six-character cap that honorInputChange enforces, and updates
 * as the input state changes.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
internal fun InputCounter(input: MutableState<String>) {
    Text("${input.value.length}/6", fontSize = 10.sp)
}

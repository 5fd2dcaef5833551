/*
 * Composable label for the scan action button. It reads resolvingState on each composition, so it
 * switches to busy text while ScanActionHandler waits on the network.
 */
package com.ralmevio.community.ui.scan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.material3.Text

internal class ScanButtonLabel(
    private val action: ScanAction,
    private val resolvingState: MutableState<Boolean>,
) {
    private val resolving by resolvingState

    @Composable operator fun RowScope.invoke() { Text(when {
                            resolving -> "查询中…"
                            // The none type gets a fixed acknowledgement text instead of btnText.
                            action.type == "none" -> "知道了"
                            else -> action.btnText
                        }) } }

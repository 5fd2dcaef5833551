/*
 * Drops the current scan result and turns scanning back on, which re-arms BarcodeScanHandler
 * because it accepts barcodes only while scanning with no result.
 */
package com.ralmevio.community.ui.scan

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class ResetScanHandler(
    private val resultState: MutableState<String?>,
    private val scanningState: MutableState<Boolean>,
) : () -> Unit {
    private var result by resultState
    private var scanning by scanningState

    override fun invoke() { result = null; scanning = true } }

/*
 * Accepts barcode frames only while scanning is on and no result is held. It stores the first
 * barcode's raw value and turns scanning off, so later frames are ignored.
 */
package com.ralmevio.community.ui.scan

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.google.mlkit.vision.barcode.common.Barcode

internal class BarcodeScanHandler(
    private val scanningState: MutableState<Boolean>,
    private val resultState: MutableState<String?>,
) : (List<Barcode>) -> Unit {
    private var scanning by scanningState
    private var result by resultState

    override fun invoke(barcodes: List<Barcode>) {
        if (!scanning || result != null) return
        val raw = barcodes.firstOrNull()?.rawValue
        // Empty lists and null or blank raw values leave scanning running.
        if (!raw.isNullOrBlank()) {
            scanning = false
            result = raw
        }
    }

    companion object {
        /** 当前扫码页的条码回调（ScanScreen 登记）；没有相机时由此交付扫描结果 */
        @Volatile internal var current: BarcodeScanHandler? = null
    }
}

/*
 * Click handler that writes its fixed reason index into the shared selection state when invoked.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

/** 点击选中对应的举报原因 */
internal class ReportReasonSelect(private val idx: Int, private val selected: MutableState<Int>) :
    Function0<Unit> {
    override fun invoke() {
        selected.value = idx
    }
}

/*
 * Sets the caller-owned reportTarget to this moment's id and does nothing else. Whatever reads
 * that state decides what happens next.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.MomentOut

class ReportMomentAction(
    private val m: MomentOut,
    private val reportTarget: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        reportTarget.value = m.id
    }
}

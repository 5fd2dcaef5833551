/*
 * Sends the selected reason's first element and the current detail text to onSubmit; selected must
 * index into reasons, or the lookup throws.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

internal class ReportSubmit(
    private val onSubmit: (String, String) -> Unit,
    private val reasons: List<Pair<String, String>>,
    private val selected: MutableState<Int>,
    private val detail: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        onSubmit(reasons[selected.value].first, detail.value)
    }
}

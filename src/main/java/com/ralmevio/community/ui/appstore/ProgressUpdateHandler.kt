/*
 * Turns upload byte counts into a progress fraction and a MiB text readout, both held in shared
 * state.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.runtime.MutableState

private class ProgressUpdateHandler(
    private val uploadProgress: MutableState<Float>,
    private val uploadText: MutableState<String>
) : (Long, Long) -> Unit {
    override fun invoke(uploaded: Long, total: Long) {
        // The fraction changes only when total is positive, so a zero or unknown total keeps the
        // previous value; e.g. 524288 of 1048576 gives 0.5 and "0.5 / 1.0 MB".
        if (total > 0) uploadProgress.value = uploaded.toFloat() / total
        // Byte counts shown in MiB
        uploadText.value = String.format(
            "%.1f / %.1f MB",
            uploaded / 1_048_576f,
            total / 1_048_576f,
        )
    }
}

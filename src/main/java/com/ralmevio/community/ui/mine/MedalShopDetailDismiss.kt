/*
 * Builds a callback that sets the detail state to null each time it runs.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState
import com.ralmevio.community.ui.common.MedalArt

internal fun dismissMedalDetail(
    detail: MutableState<MedalArt?>
): () -> Unit {
    return {
        detail.value = null
    }
}

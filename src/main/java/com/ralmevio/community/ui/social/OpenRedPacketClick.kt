/*
 * Click handler that sets the opening flag, then launches OpenRedPacketLaunch in the given scope,
 * which clears the flag once the open request has reported its result.
 */
package com.ralmevio.community.ui.social

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.RedPacketOut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenRedPacketClick(
    private val scope: CoroutineScope, private val opening: MutableState<Boolean>,
    private val onOpened: (RedPacketOut) -> Unit, private val onError: (String) -> Unit,
    private val pkt: RedPacketOut,
) : () -> Unit {
    override fun invoke() {
        opening.value = true
        scope.launch(block = OpenRedPacketLaunch(onOpened, onError, pkt, opening))
    }
}

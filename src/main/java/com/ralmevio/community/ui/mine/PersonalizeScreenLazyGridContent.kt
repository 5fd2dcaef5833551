/*
 * Fills a lazy grid with a cell per frame and wires each cell's wear or remove action: it marks
 * the frame busy, calls wearFrame in a coroutine, shows the outcome in the snackbar and, on
 * success, reruns loadPersonalizeScreen with the shared states.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.FrameOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PersonalizeScreenLazyGridContent(
    private val framesState: MutableState<List<FrameOut>>,
    private val busyIdState: MutableState<Int>,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val coinBalanceState: MutableState<Double>,
    private val loadingState: MutableState<Boolean>
) : (LazyGridScope) -> Unit {
    override fun invoke(gridScope: LazyGridScope) {
        // Cells compare their id with busyIdState; tapping frame 7 sets it to 7 during the request
        // and back to -1 after either result.
        gridScope.items(framesState.value) { out ->
            FrameCell(
                frame = out,
                busy = busyIdState.value == out.id,
                onBuy = frameClickAction(
                    out = out,
                    scope = scope,
                    busyIdState = busyIdState,
                    snackbar = snackbar,
                    framesState = framesState,
                    coinBalanceState = coinBalanceState,
                    loadingState = loadingState
                ),
                onWear = {
                    busyIdState.value = out.id
                    scope.launch {
                        // A worn frame is taken off by sending id 0
                        when (val wr = safeCall { Repo.api.wearFrame(if (out.wearing) 0 else out.id) }) {
                            is ApiResult.Ok -> {
                                // showSnackbar suspends until the message is dismissed, so the
                                // reload starts only afterwards and the frame stays busy
                                // meanwhile; the text follows out.wearing as it was before the
                                // call.
                                snackbar.showSnackbar(if (out.wearing) "已摘下" else "已佩戴"); loadPersonalizeScreen(
                                framesState,
                                coinBalanceState,
                                loadingState
                            )
                            }

                            is ApiResult.Err -> snackbar.showSnackbar(wr.message)
                        }; busyIdState.value = -1
                    }
                }
            )
        }
        // Adds one empty item after the frames, present even when the frame list is empty.
        gridScope.item { }
    }
}

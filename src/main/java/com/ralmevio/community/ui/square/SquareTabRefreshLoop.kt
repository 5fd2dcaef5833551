/*
 * Runs one view-model refresh between GlobalRefresh.begin and end, polling the refreshing flag so
 * end is called only once the refresh settles or the wait runs out.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.ui.common.GlobalRefresh
import kotlinx.coroutines.delay

suspend fun squareTabRefreshLoop(vm: SquareViewModel) {
    // Only runs when a global refresh tick has been requested.
    if (GlobalRefresh.tick <= 0) return
    GlobalRefresh.begin()
    try {
        vm.refresh()
        // wait for VM to finish (bounded ~8s)
        var t = 0L
        // t counts 60 ms steps rather than measured time, so the loop stops after at most 134
        // polls (134 × 60 = 8,040).
        while (vm.ui.value.refreshing && t < 8_000L) { delay(60); t += 60 }
    } finally {
        // Because this is in finally, end still runs if refresh throws or the coroutine is
        // cancelled during delay.
        GlobalRefresh.end()
    }
}

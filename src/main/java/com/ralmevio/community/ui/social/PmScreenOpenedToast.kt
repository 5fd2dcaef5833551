/*
 * Suspend block run from the caller's scope. It puts the given opened packet's amount into a fixed
 * text and suspends until that snackbar is dismissed.
 */
package com.ralmevio.community.ui.social

import androidx.compose.material3.SnackbarHostState
import com.ralmevio.community.data.RedPacketOut
import kotlinx.coroutines.CoroutineScope

// Tells the user how many coins an opened red packet gave.
internal class PmScreenOpenedToast(
    private val snackbar: SnackbarHostState,
    private val opened: RedPacketOut
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbar.showSnackbar("已领取 ${opened.amount} 金币")
    }
}

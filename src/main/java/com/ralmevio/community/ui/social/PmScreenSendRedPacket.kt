/*
 * Runs as a suspend block in a scope supplied by the caller. It raises the sending flag and calls
 * the red packet API with peer, amount and blessing. On success it appends the returned message,
 * stores the new balance and shows a fixed confirmation. On error it shows the error's own
 * message.
 */
package com.ralmevio.community.ui.social

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.PrivateMsgOut
import com.ralmevio.community.data.RedPacketSendIn
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope

// Sends a red packet to the peer, appends the resulting message and updates the balance.
internal class PmScreenSendRedPacket(
    private val snackbar: SnackbarHostState,
    private val sendingState: MutableState<Boolean>,
    private val peerId: Int,
    private val amount: Double,
    private val blessing: String,
    private val listState: MutableState<List<PrivateMsgOut>>,
    private val myBalanceState: MutableState<Double>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The flag stays true for the whole request and for any snackbar that follows it.
        sendingState.value = true
        when (val r = safeCall {
            Repo.api.sendRedPacket(
                RedPacketSendIn(
                    peerId,
                    amount,
                    blessing,
                )
            )
        }) {
            is ApiResult.Ok -> {
                // The message is appended only when the response carries one, while the balance is
                // updated either way.
                r.data.message?.let { listState.value = listState.value + it }
                myBalanceState.value = r.data.balance
                snackbar.showSnackbar("红包已发出")
            }
            is ApiResult.Err -> snackbar.showSnackbar(r.message)
        }
        // showSnackbar suspends until the snackbar goes away, so the flag is cleared only after it
        // is dismissed.
        sendingState.value = false
    }
}

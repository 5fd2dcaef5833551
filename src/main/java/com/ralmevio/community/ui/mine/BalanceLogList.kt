/*
 * Fills a lazy list with one row per log of the held account, then a fixed 24dp gap at the bottom.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmevio.community.data.AccountInfo

private class BalanceLogList(private val infoState: MutableState<AccountInfo?>) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // A null account gives an empty list, so only the spacer is added.
        val logs = infoState.value?.logs ?: emptyList()
        lazyColumn.items(logs.size) { i ->
            BalanceRow(logs[i])
        }
        // This gap is added even when there are no logs.
        lazyColumn.item { Spacer(Modifier.height(24.dp)) }
    }
}

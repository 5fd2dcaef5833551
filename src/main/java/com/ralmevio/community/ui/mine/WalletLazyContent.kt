/*
 * Fills a lazy wallet list when invoked on a LazyListScope, adding items in a fixed order: the
 * header, the XD section, the log header, the show-all toggle, the logs or an empty state, and a
 * footer. Every value comes in from the caller through the constructor. The showAll and account
 * states are handed to child items, so writes there recompose whatever reads them. The full logs
 * list drives the headers and the empty check, while shownLogs alone supplies the rows drawn.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralmevio.community.data.AccountInfo
import com.ralmevio.community.data.BalanceLogItem
import com.ralmevio.community.data.WalletCoinPart
import com.ralmevio.community.data.WalletXdPart
import com.ralmevio.community.ui.common.wpCardBg
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing (LazyListScope) -> Unit lets an instance stand in for a lazy list content lambda.
 */
private class WalletLazyContent(
    private val logs: List<BalanceLogItem>,
    private val primary: Long,
    private val coin: WalletCoinPart,
    private val nav: NavController,
    private val showAll: MutableState<Boolean>,
    private val xd: WalletXdPart,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val account: MutableState<AccountInfo>,
    private val shownLogs: List<BalanceLogItem>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyList: LazyListScope) {
        lazyList.item {
            WalletHeaderItem(primary, coin, nav, showAll)
        }
        lazyList.item {
            WalletXdItem(xd, ctx, scope, snackbar, nav)
        }
        lazyList.item {
            WalletLogsHeader(logs, primary, account)
        }
        lazyList.item {
            WalletShowAllItem(logs, primary, showAll)
        }
        // The check is on logs, not shownLogs, so a non-empty logs with an empty shownLogs still
        // renders the spacer and an empty card.
        if (logs.isEmpty()) {
            lazyList.item {
                WalletEmptyLogsItem()
            }
        } else {
            lazyList.item {
                Spacer(Modifier.height(10.dp))
                // All rows share one item and one clipped Column, so the rounded card shape covers
                // them together.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(18.dp))
                        .background(wpCardBg()),
                ) {
                    // With three rows, dividers follow index 0 and 1 only, so two are drawn.
                    shownLogs.forEachIndexed { idx, log ->
                        LogRow(log = log)
                        // divider between rows, none after the last one
                        if (idx < shownLogs.size - 1) {
                            HorizontalDivider(
                                Modifier.padding(start = 58.dp),
                                thickness = 0.5.dp,
                                color = Color(0xFFF3F4F6),
                            )
                        }
                    }
                }
            }
        }
        lazyList.item {
            WalletFooterItem()
        }
    }
}

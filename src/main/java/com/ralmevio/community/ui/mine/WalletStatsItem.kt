/*
 * Draws a rounded lazy-list card with three equal-width statistics separated by thin dividers.
 * Total out and total in come from the observable account state, and the third figure is the
 * number of balance log entries. Because account.value is read during composition, the card
 * recomposes when the account loads or changes.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralmevio.community.data.AccountInfo
import com.ralmevio.community.data.BalanceLogItem
import com.ralmevio.community.ui.common.wpCardBg

private class WalletStatsItem(
    private val logs: List<BalanceLogItem>,
    private val primary: Color,
    private val account: MutableState<AccountInfo?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
            Spacer(Modifier.height(14.dp))
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(wpCardBg()).padding(vertical = 15.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // A null account, such as one not yet loaded, shows 0 instead of leaving the
                // figure blank. The value is printed with toString, so no grouping or currency
                // formatting is applied.
                StatMini("总支出", (account.value?.totalOut ?: 0).toString(), Color(0xFFEF4444), Modifier.weight(1f))
                // Each divider has a fixed 1.dp width, and weight(1f) on the three stats splits
                // the remaining row width equally among them.
                Box(Modifier.width(1.dp).height(28.dp).background(Color(0xFFF3F4F6)))
                StatMini("总收入", (account.value?.totalIn ?: 0).toString(), Color(0xFF34C759), Modifier.weight(1f))
                Box(Modifier.width(1.dp).height(28.dp).background(Color(0xFFF3F4F6)))
                // This counts the entries in the list passed in, so a list holding 12 logs shows
                // 12.
                StatMini("流水笔数", logs.size.toString(), primary, Modifier.weight(1f))
            }
        }
}

/*
 * Draws the header row for the balance-details section of a lazy list, with a bold title on the
 * left and, for long lists, a text toggle on the right. The toggle only flips the shared showAll
 * state. This header does not itself limit which entries are shown.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.data.BalanceLogItem

private class WalletDetailsHeaderItem(
    private val logs: List<BalanceLogItem>,
    private val primary: Color,
    private val showAll: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
            Spacer(Modifier.height(18.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("收支明细", color = Color(0xFF111827), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // The weighted spacer takes all the leftover width, which pushes the toggle to the
                // right end of the row.
                Spacer(Modifier.weight(1f))
                // The expand/collapse toggle only appears for lists longer than 8 entries.
                if (logs.size > 8) {
                    // The label follows showAll's current value, and each click inverts it. With 9
                    // logs, one tap sets showAll to true and the next sets it back to false.
                    Text(
                        if (showAll.value) "收起" else "查看全部",
                        modifier = Modifier.clickable { showAll.value = !showAll.value },
                        color = primary,
                        fontSize = 12.sp,
                    )
                }
            }
        }
}

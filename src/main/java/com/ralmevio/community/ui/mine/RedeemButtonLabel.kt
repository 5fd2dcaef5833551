/*
 * Draws the bold redeem button label, whose text changes while a redemption is busy.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun RowScope.RedeemButtonLabel(busyDelegate: MutableState<Boolean>) {
  // The busy state picks the in-progress wording; otherwise the idle prompt shows.
  Text(
    if (readBusy(busyDelegate)) "兑换中…" else "立即兑换",
    fontWeight = FontWeight.Bold,
  )
}

/*
 * Lays out one redemption record as a padded column of three lines: a title, the redeemed code in
 * monospace, and a creation time. The time is cut to its first 19 characters, which drops any
 * fractional seconds or zone suffix from an ISO timestamp.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.data.RedeemRecord

@Composable
private fun ColumnScope.RedeemRecordContent(record: RedeemRecord) {
  Column(
    modifier = Modifier.padding(14.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // A blank detail falls back to the record's kind as the title.
    Text(record.detail.ifBlank { record.kind }, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    Spacer(modifier = Modifier.height(4.dp))
    // The secondary colour and monospace font set the code apart from the title and keep each
    // character easy to read.
    Text(
      record.code,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      fontSize = 12.sp,
      fontFamily = FontFamily.Monospace,
    )
    // ISO timestamp shown as "yyyy-MM-dd HH:mm:ss"
    Text(
      record.createdAt.replace("T", " ").take(19),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      fontSize = 11.sp,
    )
  }
}

/*
 * Fills a dropdown menu for one moment with exactly one item. Each item is backed by a remembered
 * handler object that sets menuOpen to false before it runs the caller's callback.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ralmevio.community.data.MomentOut

// The author of a moment may delete it; everyone else may report it.
@Composable
internal fun ColumnScope.MomentCardDropdownContent(
  m: MomentOut,
  myId: Int,
  onDelete: () -> Unit,
  onReport: () -> Unit,
  menuOpen: MutableState<Boolean>,
) {
  if (m.userId == myId) {
    // Keyed on onDelete alone, so the same handler object survives recompositions until the delete
    // callback changes.
    val deleteClick: () -> Unit = remember(onDelete) { MomentCardDeleteItem(onDelete, menuOpen) }
    DropdownMenuItem(
      text = { Text("Delete") },
      onClick = deleteClick,
    )
  } else {
    val reportClick: () -> Unit = remember(onReport) { MomentCardReportItem(onReport, menuOpen) }
    DropdownMenuItem(
      text = { Text("Report") },
      onClick = reportClick,
    )
  }
}

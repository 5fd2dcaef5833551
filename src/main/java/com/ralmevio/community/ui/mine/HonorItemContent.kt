/*
 * Renders a tappable card in a lazy grid that shows the user's honorific application status and
 * opens the application dialog on tap. The caller passes in three MutableState holders and owns
 * them. This card only writes honorDialog, setting it to true. It only reads honorStatus and
 * honor, so it recomposes whenever the caller changes them. One status string selects both the
 * caption and its color, and any unrecognized or empty status falls back to the invitation to
 * apply.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.ui.common.wpCardBg

class HonorItemContent(private val honorDialog: MutableState<Boolean>, private val honorStatus: MutableState<String>, private val honor: MutableState<String>) {
    /**
     * As an extension on LazyGridItemScope, this can only be invoked inside a lazy grid item
     * block. The remember call keeps one click lambda across recompositions, so clickable is not
     * handed a new onClick each time.
     */
    @Composable
    operator fun LazyGridItemScope.invoke() {
        // Opens the honor application dialog
        val openHonorDialog: () -> Unit = remember { { honorDialog.value = true } }
        // Modifier order matters. Clip comes before background and clickable so the fill and
        // ripple follow the rounded corners, and padding comes after clickable so the padded area
        // is also tappable.
        Row(
        modifier = Modifier.fillMaxWidth().clip(shape = RoundedCornerShape(size = 12.dp)).background(wpCardBg()).border(width = 0.5.dp, color = Color(0xFFF3F4F6), shape = RoundedCornerShape(size = 12.dp)).clickable(onClick = openHonorDialog).padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Filled.Sell,
                contentDescription = null,
                modifier = Modifier.size(size = 18.dp),
                tint = P
            )
            Spacer(modifier = Modifier.width(width = 11.dp))
            // A weight of 1f lets the text column take all leftover width, which pins the chevron
            // to the right edge.
            Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "我的称呼",
                    color = T1,
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.Medium
                )
                val status = honorStatus.value
            // Matching is exact and case-sensitive. For example, "pending" with honor "X" shows
            // "审核中：X", "Pending" falls to the else branch, and "rejected" ignores honor entirely.
            val statusText = when (status) {
                "pending" -> "审核中：" + honor.value
                "approved" -> "已通过：" + honor.value
                "rejected" -> "未通过，可重新申请"
                else -> "可申请专属称呼（需审核）"
            }
                // These keys mirror the caption mapping, so a new status needs a branch in both.
                val statusColor = when (honorStatus.value) {
                    "pending" -> Color(0xFFF59E0B)
                    "approved" -> Color(0xFF34C759)
                    "rejected" -> Color(0xFFEF4444)
                else -> T3
            }
                Text(
                    text = statusText,
                    color = statusColor,
                    fontSize = 11.sp
                )
        }
            Icon(
                imageVector = Icons.Filled.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(size = 18.dp),
                tint = Color(0xFFCBD0D8)
            )
    }
    }
}

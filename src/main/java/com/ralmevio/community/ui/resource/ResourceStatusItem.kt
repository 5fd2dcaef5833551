/*
 * Renders a status card for one resource inside a lazy list item. The card has an info icon with a
 * single message picked from the review status and the paid and unlocked flags. A file-size line
 * is added only when the size is positive. Spacers above and below separate the card from the
 * neighbouring list items.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.data.ResourceOut
import androidx.compose.material3.Text

/** 资源状态说明行（审核状态 / 付费提示 / 文件大小） */
private class ResourceStatusItem(private val res: ResourceOut) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(8.dp))
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surface).padding(13.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Info, null, Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(6.dp))
                // The checks run in order, so review status takes priority over payment. A pending
                // or rejected paid resource shows its review message instead of the purchase hint.
                val text = when {
                    res.status == "pending" -> "该资源正在审核中，仅自己可见"
                    // A blank reject reason falls back to a generic rule-violation message.
                    res.status == "rejected" -> "审核未通过：" + (res.rejectReason.ifBlank { "违反社区规则" })
                    // This hint appears only for an approved resource that is paid and not yet
                    // unlocked by the user.
                    res.isPaid && !res.unlocked -> "付费资源，购买后可下载"
                    else -> "资源已通过审核，可正常下载"
                }
                Text(text, fontSize = 11.5.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // A size of zero or less hides the size line completely.
            if (res.fileSize > 0) {
                Spacer(Modifier.height(5.dp))
                // The size is divided by 1024 twice to get megabytes, so a fileSize of 3,145,728
                // shows as 3.00 MB.
                Text("文件大小：" + "%.2f".format(res.fileSize / 1024.0 / 1024.0) + " MB",
                    fontSize = 11.5.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // The bottom gap is larger than the 8 dp top gap, which leaves more space before the
        // content that follows.
        Spacer(Modifier.height(20.dp))
    }
}

/*
 * Builds the lazy-list content for the direct-message inbox, adding one card per message keyed by
 * its id so each card keeps its own expanded state. Tapping a card toggles it between a two-line
 * preview and the full text with the sender. Tapping an unread message also launches a coroutine
 * that reports the read to the server through the api and then marks that message read in the
 * shared msgs state. Unread cards are tinted and show a red dot until that local update lands.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.DirectMsg
import com.ralmevio.community.ui.theme.BrandBlue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 站内信列表 */
internal fun messageListContent(
    msgs: androidx.compose.runtime.MutableState<List<DirectMsg>>,
    scope: CoroutineScope, api: ApiService
): LazyListScope.() -> Unit = {
        items(msgs.value, key = { it.id }) { msg ->
            // 点击展开/收起查看完整通知
            val expanded = remember { androidx.compose.runtime.mutableStateOf(false) }
            // The background depends only on msg.isRead, so the tint clears once msgs is replaced
            // with the updated copy.
            Card(
                Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 5.dp),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = if (msg.isRead) MaterialTheme.colorScheme.surface else BrandBlue.copy(alpha=0.08f))
            ) {
                Column(Modifier.padding(15.dp).clickable {
                    // 自动标记已读
                    if (!msg.isRead) {
                        // The coroutine runs on the caller's scope, so the expand toggle below
                        // happens at once without waiting for the network call.
                        scope.launch {
                            // runCatching swallows any failure from readMessage, so the local
                            // mark-read below runs whether or not the server call succeeded.
                            runCatching { api.readMessage(msg.id) }
                            // 本地标记已读
                            msgs.value = msgs.value.map {
                                if (it.id == msg.id) it.copy(isRead = true) else it
                            }
                        }
                    }
                    // Taps toggle expansion every time, whether the message was read or not.
                    expanded.value = !expanded.value
                }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (!msg.isRead) {
                            Box(Modifier.size(8.dp).background(Color(0xFFF44336), CircleShape))
                            Spacer(Modifier.width(8.dp))
                        }
                        // weight(1f) gives the title the remaining row width, keeping the
                        // timestamp visible while a long title is cut with an ellipsis.
                        Text(msg.title.ifBlank { "(无标题)" }, fontWeight = FontWeight.Bold, fontSize = 15.sp, maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                        // Turns an ISO-style timestamp into "yyyy-MM-dd HH:mm" by replacing "T"
                        // with a space and keeping the first 16 characters, which drops the
                        // seconds and any zone suffix.
                        Text(msg.createdAt.replace("T", " ").take(16), fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Spacer(Modifier.height(6.dp))
                    // Collapsed cards show at most 2 lines; expanded cards allow up to 100.
                    Text(msg.content, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = if (expanded.value) 100 else 2, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
                    if (expanded.value) {
                        Spacer(Modifier.height(6.dp))
                        // Falls back to a fixed team label when sender is blank.
                        Text("—— ${msg.sender.ifBlank{"官方团队"}}", fontSize = 12.sp, color = BrandBlue)
                    }
                }
            }
        }
}

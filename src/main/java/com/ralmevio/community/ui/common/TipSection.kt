/*
 * Draws a moment's tip panel and runs the tipping flow in a dialog. When the panel first shows, it
 * loads a tip summary for the moment and renders the tipper avatars, the tipper count and the
 * total coins. A click on the panel either shows a short message, when the moment belongs to the
 * user, or resets the amount choice and opens the dialog. In the dialog the amount comes from a
 * preset chip or a digits-only custom field, and both write to the same picking value. Confirming
 * sends the tip, reports the result through a short message and onTipSuccess, then fetches the
 * summary again so the panel updates.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.TipReq
import com.ralmevio.community.data.TipSummary
import com.ralmevio.community.data.TipUser
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.launch

private val GOLD = Color(0xFFFFB300)
private val GOLD_DARK = Color(0xFF8D6E00)

/**
 * Quick-pick amounts shown as equal-width chips. Clicking one sets picking to that value and
 * clears the custom field.
 */
private val PRESET = listOf(1, 2, 5, 10, 50)

/**
 * 动态的打赏区:
 *  · 头部一行"赏" + 打赏人头像(重叠排列) + "N 人打赏 · 共 M 金币"
 *  · 点击弹框选择金额(1·2·5·10·50 快选或自定义)打赏; 自己的动态不能打赏
 */
@Composable
fun TipSection(momentId: Int, isMine: Boolean = false, onTipSuccess: (Int) -> Unit = {}) {
    val api = Repo.api
    val scope = rememberCoroutineScope()
    // Only this state is keyed on momentId, so a different moment starts from a null summary until
    // its own fetch completes.
    val summary = remember(momentId) { mutableStateOf<TipSummary?>(null) }
    var showSheet by remember { mutableStateOf(false) }
    // Shared by the chips and the custom field. The confirm button stays disabled while this is 0.
    var picking by remember { mutableStateOf(0) }   // 选中的金额, 0 = 未选
    var custom by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // Holds the message shown under the header row. It is only overwritten, never cleared, so the
    // last message stays until another one replaces it.
    var toast by remember { mutableStateOf("") }

    // Runs again whenever momentId changes. Any non-Ok result is ignored, so the panel keeps its
    // empty defaults: zero count, zero total and no avatars.
    LaunchedEffect(momentId) {
        when (val r = safeCall { api.tipSummary(momentId) }) {
            is ApiResult.Ok -> summary.value = r.data
            else -> {}
        }
    }
    // Null summary fields fall back to 0 or an empty list, so the header can render before the
    // fetch returns.
    val s = summary.value
    val count = s?.count ?: 0
    val total = s?.total ?: 0
    val top = s?.top ?: emptyList()

    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(GOLD.copy(alpha = 0.08f))
            .border(1.dp, GOLD.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
            .clickable {
                if (isMine) {
                    toast = "不能给自己打赏"
                } else {
                    // Resets both inputs each time the dialog opens, so an earlier choice never
                    // carries over.
                    picking = 0; custom = ""; showSheet = true
                }
            }
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("赏", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = GOLD_DARK)
            Spacer(Modifier.width(10.dp))
            // 打赏头像队列
            if (top.isNotEmpty()) {
                Row(verticalAlignment = Alignment.Top) {
                    // The first avatar is 30dp with a 2dp border and later ones are 24dp with 1dp.
                    // Each is shifted left by 6dp times its index (index 2 shifts by -12dp), which
                    // makes them overlap.
                    top.forEachIndexed { i, u ->
                        Box(
                            Modifier
                                .size(if (i == 0) 30.dp else 24.dp)
                                .offset(x = (-i.toFloat() * 6).dp)  // 重叠
                                .clip(CircleShape)
                                .background(Color.White)
                                .border(if (i == 0) 2.dp else 1.dp, GOLD, CircleShape),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // A blank avatar path skips the image and leaves only the white
                            // bordered circle.
                            if (u.avatar.isNotBlank()) {
                                AsyncImage(model = ApiClient.absUrl(u.avatar),
                                    contentDescription = u.nickname,
                                    modifier = Modifier.fillMaxSize().clip(CircleShape),
                                    contentScale = ContentScale.Crop)
                            }
                        }
                    }
                }
                Spacer(Modifier.width(8.dp))
            }
            // With count 0 the text becomes an invitation to tip instead of "0 人打赏".
            Text(
                if (count > 0) "$count 人打赏 · 共 $total 金币" else "还没有人打赏，点此打赏",
                color = GOLD_DARK, fontSize = 12.5.sp
            )
            // The weighted spacer pushes the "打赏 ›" hint to the right edge. That hint is left out
            // on the user's own moments.
            Spacer(Modifier.weight(1f))
            if (!isMine) {
                Text("打赏 ›", color = GOLD_DARK, fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold)
            }
        }
        // 提示文字 (如不能给自己打赏)
        if (toast.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(toast, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

    if (showSheet) {
        // While a request is in flight, busy blocks outside-tap dismissal and also disables both
        // buttons.
        AlertDialog(
            onDismissRequest = { if (!busy) showSheet = false },
            confirmButton = {
                Button(
                    onClick = {
                        val amt = custom.toIntOrNull() ?: picking
                        if (amt >= 1) {
                            // Set before the coroutine starts so the button is disabled at once,
                            // which stops a second tip on a double tap.
                            busy = true
                            scope.launch {
                                // A non-empty custom field takes priority in amt. Because the
                                // field also sets picking to its parsed value, amt and picking
                                // agree in practice.
                                when (val r = safeCall { api.tipMoment(momentId, TipReq(amt)) }) {
                                    is ApiResult.Ok -> {
                                        showSheet = false
                                        // The count from the tip response goes to onTipSuccess.
                                        // The panel's own figures wait for the second summary
                                        // fetch below.
                                        val newCount = r.data.count
                                        // Example: after a 5-coin tip the message reads "成功 -5
                                        // 金币".
                                        toast = "成功 -$amt 金币"
                                        onTipSuccess(newCount)
                                        // 重新拉一遍 summary
                                        when (val rr = safeCall { api.tipSummary(momentId) }) {
                                            is ApiResult.Ok -> summary.value = rr.data
                                            else -> {}
                                        }
                                    }
                                    is ApiResult.Err -> {
                                        // The server or call error message is shown directly in
                                        // the panel's message line.
                                        toast = r.message
                                    }
                                }
                                // Runs after either result, which re-enables the buttons and,
                                // after an error, lets the dialog be dismissed.
                                busy = false
                            }
                        }
                    },
                    enabled = !busy && picking > 0,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = GOLD, contentColor = Color.White
                    )
                ) {
                    // The spinner takes the place of the label while busy, and the button keeps
                    // its gold colours.
                    if (busy) CircularProgressIndicator(
                        modifier = Modifier.size(16.dp), strokeWidth = 2.dp,
                        color = Color.White)
                    else Text("确认打赏")
                }
            },
            dismissButton = {
                TextButton(onClick = { showSheet = false }, enabled = !busy) { Text("取消") }
            },
            title = { },
            text = {
                Column {
                    Text("选择金额（金币）",
                        fontSize = 13.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.height(10.dp))
                    // preset chips
                    Row(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        PRESET.forEach { v ->
                            val selected = picking == v
                            Box(
                                Modifier
                                    .weight(1f)
                                    .height(40.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(
                                        if (selected) GOLD else GOLD.copy(alpha = 0.12f)
                                    )
                                    .border(
                                        1.dp,
                                        if (selected) GOLD else GOLD.copy(alpha = 0.35f),
                                        RoundedCornerShape(10.dp)
                                    )
                                    .clickable {
                                        // Clearing custom keeps the field from overriding the chip
                                        // when amt is computed on confirm.
                                        picking = v; custom = ""
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Text("$v", color = if (selected) Color.White else GOLD_DARK,
                                    fontSize = 14.sp,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
                            }
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    // Non-digits are dropped, so only 0-9 reach the field. Empty input, "0", or a
                    // number too large for Int gives picking 0, which disables confirm. Typing
                    // "20" gives picking 20, and no chip is highlighted because 20 is not a
                    // preset.
                    OutlinedTextField(
                        value = custom, onValueChange = {
                            custom = it.filter { c -> c.isDigit() }; picking = custom.toIntOrNull() ?: 0
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("自定义金额") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                }
            }
        )
    }
}

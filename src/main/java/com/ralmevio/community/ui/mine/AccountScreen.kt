/*
 * Shows the user's coin balance and a list of balance changes, fetched in one request when the
 * screen opens. The request result feeds two state values: info holds the account data once a
 * successful result arrives, and loading switches the list area from a spinner to either an empty
 * message or the rows. The balance card reads info directly, so it shows zeros until data arrives.
 * BalanceRow draws each log entry, and kindLabel turns its kind code into a label.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.AccountInfo
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.BalanceLogItem
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.theme.BrandBlue

@Composable
fun AccountScreen(nav: NavController) {
    val api = Repo.api
    val scope = rememberCoroutineScope()
    var info by remember { mutableStateOf<AccountInfo?>(null) }
    var loading by remember { mutableStateOf(true) }

    // The Unit key runs this once per entry into composition, not on recomposition. loading is
    // cleared whether or not the call succeeds. On a failed result info stays null, so the screen
    // looks the same as an account with no records: zero totals and the empty-list message.
    LaunchedEffect(Unit) {
        val r = safeCall { api.tipAccount() }
        if (r is ApiResult.Ok) info = r.data
        loading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("通宝中心", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, null, tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BrandBlue,
                    titleContentColor = Color.White,
                ),
            )
        }
    ) { inner ->
        Column(Modifier.padding(inner).fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            // 余额卡
            Card(
                Modifier.fillMaxWidth().padding(16.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = BrandBlue),
            ) {
                Column(Modifier.padding(20.dp)) {
                    Text("当前余额", color = Color.White.copy(0.75f), fontSize = 13.sp)
                    Spacer(Modifier.height(4.dp))
                    // The elvis fallbacks here and in the two totals below show 0 while loading
                    // and after a failed request.
                    Text(
                        "🪙 ${info?.balance ?: 0}",
                        color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                        Column {
                            Text("累计充值", color = Color.White.copy(0.7f), fontSize = 11.sp)
                            Text("${info?.totalIn ?: 0}", color = Color.White, fontWeight = FontWeight.Bold)
                        }
                        Column {
                            Text("累计支出", color = Color.White.copy(0.7f), fontSize = 11.sp)
                            Text("${info?.totalOut ?: 0}", color = Color.White, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            Text(
                "收支明细",
                Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                fontSize = 15.sp, fontWeight = FontWeight.Bold,
            )

            // The order of checks matters: while loading, info is still null, so testing for empty
            // logs first would flash the empty message before the spinner.
            if (loading) {
                Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (info?.logs.isNullOrEmpty()) {
                Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                    Text("暂无收支记录", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                }
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // The non-null assertion holds because this branch is only reached when info
                    // and its logs are both present and non-empty. Keys come from the log id, and
                    // Compose rejects duplicate keys in a lazy list, so ids must be unique within
                    // logs.
                    items(info!!.logs, key = { it.id }) { item -> BalanceRow(item) }
                }
            }
        }
    }
}

@Composable
internal fun BalanceRow(item: BalanceLogItem) {
    // Only a strictly positive delta counts as income. A delta of 5 shows as "+5" in the income
    // colour. A delta of -3 shows as "-3", taking its minus sign from the number itself. A delta
    // of 0 shows as "0" in the non-income colour.
    val income = item.delta > 0
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        shape = RoundedCornerShape(12.dp),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(kindLabel(item.kind), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(3.dp))
                Text(
                    item.detail.ifBlank { "-" },
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp,
                )
                // Every "T" is replaced by a space, then the first 16 characters are kept, which
                // for an ISO-style timestamp leaves the date plus hours and minutes. A shorter
                // string is shown whole.
                Text(
                    item.createdAt.replace("T", " ").take(16),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    (if (income) "+" else "") + item.delta,
                    fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    color = if (income) Color(0xFF1E8E3E) else Color(0xFFB3261E),
                )
                Text(
                    "余额 ${item.balanceAfter}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp,
                )
            }
        }
    }
}

/**
 * Maps the known kind codes to display labels. An unknown non-blank code is shown as it stands,
 * and a blank code falls back to a generic label.
 */
private fun kindLabel(kind: String) = when (kind) {
    "recharge" -> "充值"
    "tip_in" -> "收到打赏"
    "tip_out" -> "打赏支出"
    "vip_cost" -> "会员消费"
    "redeem" -> "卡密兑换"
    else -> kind.ifBlank { "变动" }
}

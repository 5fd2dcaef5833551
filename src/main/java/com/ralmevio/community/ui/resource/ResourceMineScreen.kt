/*
 * Shows the signed-in user's uploaded resources: it fetches them once through
 * Repo.api.myResources() wrapped in safeCall, holds them in Compose state, and renders a spinner,
 * an empty box or a card list from that state. Three remembered values are shared between the
 * loading effect and the UI: the snackbar host, the item list and the loading flag. The effect
 * writes them and recomposition reads them. Each card's button opens
 * the resource's detail route.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResourceOut
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.AppCard
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.Lin
import com.ralmevio.community.ui.common.RiskBadge
import com.ralmevio.community.ui.common.TagChip
import com.ralmevio.community.ui.theme.Muted
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text

// Upload button label
private val uploadButtonContent: @Composable RowScope.() -> Unit = {
    Text("上传", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

// Bottom padding item at the end of the list
private val listBottomSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(30.dp))
}

/** Lists the resources the current user has uploaded. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun ResourceMineScreen(nav: NavController) {
    // Remembered so the same host survives recomposition; the effect reports errors into it, and
    // the Scaffold's snackbarHost displays them.
    val snack = remember { SnackbarHostState() }
    var items by remember { mutableStateOf<List<ResourceOut>>(emptyList()) }
    // Starts true so the spinner shows before the first fetch has finished, instead of flashing
    // the empty message.
    var loading by remember { mutableStateOf(true) }

    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        when (val r = safeCall { Repo.api.myResources() }) {
            is ApiResult.Ok -> items = r.data.items
            is ApiResult.Err -> snack.showSnackbar(r.message)
        }
        // Reached after both branches. showSnackbar suspends until the snackbar is dismissed, so
        // on an error the spinner stays until the message goes away.
        loading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("我的资源") },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.Outlined.ArrowBack, contentDescription = "back") }
                },
                actions = {
                    // Only navigates; this list is refilled by the effect above, not by any
                    // result passed back from the upload screen.
                    TextButton(onClick = { nav.navigate("resource_upload") }, content = uploadButtonContent)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        Box(
            Modifier
                .padding(pad)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        ) {
            // The order matters: loading is checked first, then emptiness. A failed call leaves
            // items empty, so after an error the empty message is shown, not a list.
            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary, strokeWidth = 2.5.dp)
                }
            } else if (items.isEmpty()) {
                EmptyBox("还没有上传过资源")
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // A header row with the count, placed ahead of the cards. With 3 resources it
                    // reads "3 项".
                    item {
                        Text(
                            "${items.size} 项",
                            color = Muted,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        )
                    }
                    // Keying by id keeps each row's identity when the list changes. LazyColumn
                    // requires these keys to be unique, so duplicate ids from the server would
                    // fail at layout.
                    items(items, key = { it.id }) { r ->
                        AppCard(modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
                            Column {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(Lin.FileText, null, tint = MaterialTheme.colorScheme.primary)
                                    Spacer(Modifier.width(8.dp))
                                    Text(r.name, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                    // Takes all leftover width in the row, which pushes the status
                                    // badge to the far right after the company name.
                                    Spacer(Modifier.weight(1f))
                                    RiskBadge(r.status)
                                }
                                Spacer(Modifier.height(6.dp))
                                // A blank summary drops this line entirely rather than showing an
                                // empty label.
                                r.summary.takeIf { it.isNotBlank() }?.let { Text(it, color = Muted, fontSize = 13.sp) }
                                FlowRow(modifier = Modifier.padding(top = 6.dp), verticalArrangement = Arrangement.Center) {
                                    // Omitted when the category is blank; otherwise it is wrapped
                                    // in a Box that adds end padding before the next chip.
                                    r.category.takeIf { it.isNotBlank() }?.let { c -> Box(Modifier.padding(end = 6.dp)) { TagChip(c) } }
                                    // 外链 / 文件，付费资源显示价格
                                    Box(Modifier.padding(end = 6.dp)) { TagChip(if (r.resType == "link") "外链" else "文件") }
                                    TagChip(if (r.isPaid) "${r.price} 金币" else "免费")
                                }
                                Spacer(Modifier.height(8.dp))
                                Button(
                                    onClick = { nav.navigate("resource_detail/${r.id}") },
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                                ) { Text("查看详情", color = Color.White) }
                            }
                        }
                    }
                    // Trailing space so the last card's button isn't flush against the screen's
                    // bottom edge.
                    item(content = listBottomSpacer)
                }
            }
        }
    }
}

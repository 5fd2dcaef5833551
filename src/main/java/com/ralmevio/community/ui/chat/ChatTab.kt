/*
 * Shows the private-message conversation list. On first composition it fetches the conversations
 * once into remembered state and then clears a loading flag. The body reads those two states to
 * show a spinner, an empty notice or a scrolling list. Tapping a row navigates to the pm route
 * with the peer's id and a display name.
 */
package com.ralmevio.community.ui.chat

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.PrivateConvOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.theme.BrandBlue

// 消息 Tab：私信会话列表，点一条进入私信聊天页。

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatTab(nav: NavController) {
    val convs = remember { mutableStateOf<List<PrivateConvOut>>(emptyList()) }
    // Starts as true so the spinner shows before the first fetch returns.
    val loading = remember { mutableStateOf(true) }

    // The Unit key runs the fetch only once while this tab stays in composition. A result that is
    // not Ok leaves the list empty, but loading is still cleared, so the user sees the empty
    // notice instead of an endless spinner.
    LaunchedEffect(Unit) {
        (safeCall { Repo.api.pmConversations() } as? ApiResult.Ok)?.let { convs.value = it.data }
        loading.value = false
    }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("消息", fontWeight = FontWeight.Bold) },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = BrandBlue, titleContentColor = Color.White
            )
        )

        // Loading is checked first so that the empty list during the fetch is not shown as "no
        // messages".
        when {
            loading.value -> LoadingBox()
            convs.value.isEmpty() -> EmptyBox("还没有私信，去别人主页发一条吧")
            else -> LazyColumn(Modifier.fillMaxSize()) {
                items(convs.value) { c ->
                    // 会话对方在 user 字段里；缺失时跳过这一行
                    val u = c.user ?: return@items
                    // A blank nickname falls back to the username, so a nickname of "  " shows the
                    // username.
                    Text(
                        u.nickname.ifBlank { u.username },
                        Modifier
                            .fillMaxWidth()
                            .clickable {
                                // 昵称为空时用用户名作为聊天页标题
                                nav.navigate("pm/" + u.id + "?name=" + Uri.encode(if (u.nickname.isBlank()) u.username else u.nickname))
                            }
                            .padding(16.dp)
                    )
                    // Every row gets a divider, including the last one.
                    HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFF0F0F0))
                }
            }
        }
    }
}

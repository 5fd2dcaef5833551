/*
 * Shows either a follower list or a following list, chosen by the type argument, under a blue top
 * bar with a back button. FollowScreen fetches the list through safeCall on Repo.api each time
 * type changes, keeping the rows, a loading flag and a failure flag in remembered Compose state.
 * The scaffold body then shows one of four states: loading, failure, empty or the list. Only the
 * list state hands the data to followListContent, which draws one tappable row per user that
 * navigates to that user's page.
 */
package com.ralmevio.community.ui.social

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.CardUserOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.theme.BrandBlue

/**
 * The opt-in is required because TopAppBar is an experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FollowScreen(nav: NavController, type: String) {
    // 响应式状态
    var list by remember { mutableStateOf<List<CardUserOut>>(emptyList()) }
    // Starts as true so the first frame shows the loading box rather than the empty message before
    // the effect has run.
    var loading by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }
    // Only the exact string "followers" selects the follower list; any other value, including an
    // unexpected one, falls back to the following list and its titles.
    val isFollowers = type == "followers"

    // 当 type 变化的时候重新加载
    LaunchedEffect(type) {
        // Set again on every new type so the loading box covers the previous type's rows until the
        // new result arrives.
        loading = true
        // The endpoint is chosen by the negated flag: myFollowing when type is not "followers",
        // myFollowers otherwise.
        val r = if (!isFollowers) safeCall { Repo.api.myFollowing() } else safeCall { Repo.api.myFollowers() }
        // On failure the list is cleared and the error flag is set, so the previous type's
        // entries are never shown under the new title.
        failed = r !is ApiResult.Ok
        if (r is ApiResult.Ok) list = r.data else list = emptyList()
        loading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isFollowers) "我的粉丝" else "我的关注") },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, tint = androidx.compose.ui.graphics.Color.White, contentDescription = "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White)
            )
        }
    ) { pad ->
        when {
            // Branch order matters: loading is tested before failed, so a failure flag left from
            // the previous type stays hidden while the next load is running.
            loading -> {
                Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.TopStart) {
                    LoadingBox()
                }
            }
            failed -> {
                Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.TopStart) {
                    EmptyBox("加载失败")
                }
            }
            // Failed loads are handled above, so only a successful empty result shows the
            // "nothing yet" message.
            list.isEmpty() -> {
                Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.TopStart) {
                    EmptyBox(if (isFollowers) "还没有粉丝" else "还没有关注任何人")
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(pad)
                ) {
                    followListContent(list, nav)
                }
            }
        }
    }
}

/** 关注 / 粉丝列表行：头像、昵称、等级，点一行进入对方主页。 */
internal fun LazyListScope.followListContent(list: List<CardUserOut>, nav: NavController) {
    // Rows are keyed by user id, so ids must be unique within the list; a duplicate id is rejected
    // by the lazy list.
    items(list, key = { it.id }) { u ->
        Row(
            Modifier.fillMaxWidth().clickable { nav.navigate("user/${u.id}") }.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A blank avatar becomes a null model so no image request is made, leaving the grey
            // circular background visible.
            AsyncImage(model = u.avatar.ifBlank { null }, contentDescription = null, modifier = Modifier.size(44.dp).clip(CircleShape).background(Color(0xFFE0E4E8)))
            Spacer(Modifier.width(12.dp))
            // The weight lets the text column take whatever width remains after the 44dp avatar
            // and the 12dp spacer.
            Column(Modifier.weight(1f)) {
                // A blank nickname falls back to the username.
                Text(u.nickname.ifBlank { u.username }, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text("Lv.${u.level}", color = Color(0xFF8A93A6), fontSize = 12.sp)
            }
        }
        // A divider is drawn after every row, including the last one.
        HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFF0F0F0))
    }
}

/*
 * Renders a search page for posts or channels: a top bar with a keyword field and a search button,
 * a two-tab row, and a body that shows loading, a prompt, an empty notice or a result list.
 * SearchScreen keeps all screen state in remembered MutableState objects and hands them to the
 * top-level doSearch, which reads the keyword and tab, calls the API through safeCall and writes
 * results back, so the screen recomposes. A search starts from the button or from a tab change,
 * each in its own coroutine. A file-level sequence counter lets only the latest search publish its
 * results. Channel results are drawn by SearchChannelRow.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import com.ralmevio.community.data.ApiService
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.common.RalmevioAvatar
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(nav: NavController, initialTab: Int = 0) {
    val api = Repo.api
    val scope = rememberCoroutineScope()
    // Each state object is held apart from its delegated variable so that the same MutableState
    // instance can be passed to doSearch, which writes it from outside this composable.
    val tabState = remember { mutableIntStateOf(initialTab) }; var tab by tabState  // 0=帖子 1=频道
    val keywordState = remember { mutableStateOf("") }; var keyword by keywordState
    val momentsState = remember { mutableStateOf<List<MomentOut>>(emptyList()) }; val moments by momentsState
    val channelsState = remember { mutableStateOf<List<Channel>>(emptyList()) }; val channels by channelsState
    val loadingState = remember { mutableStateOf(false) }; val loading by loadingState
    val searchedState = remember { mutableStateOf(false) }; val searched by searchedState

    // 按当前 Tab 搜索帖子或频道
    suspend fun doSearch() = doSearch(keywordState, loadingState, searchedState, tabState, api, momentsState, channelsState)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    // 搜索輸入框
                    TextField(
                        value = keyword,
                        onValueChange = { keyword = it },
                        placeholder = { Text("搜索", color = Color.White.copy(0.7f), fontSize = 15.sp) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor   = Color.White.copy(0.15f),
                            unfocusedContainerColor = Color.White.copy(0.15f),
                            focusedIndicatorColor   = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            focusedTextColor        = Color.White,
                            unfocusedTextColor      = Color.White,
                            cursorColor             = Color.White,
                        ),
                        shape = RoundedCornerShape(20.dp)
                    )
                },
                navigationIcon = {
                    SearchScreenBackButton(nav)
                },
                actions = {
                    TextButton(onClick = {
                        scope.launch { doSearch() }
                    }) {
                        Text("搜索", color = Color.White, fontWeight = FontWeight.Bold)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BrandBlue, titleContentColor = Color.White
                )
            )
        }
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()
            .background(Color(0xFFF5F6FA))) {

            // Tab 切换：帖子 / 频道
            TabRow(
                selectedTabIndex = tab,
            ) {
                val tabTitles = listOf("帖子", "频道")
                tabTitles.forEachIndexed { i, title ->
                    Tab(
                        selected = tab == i,
                        onClick  = {
                            tab = i
                            // 切换 Tab 时自动重新搜索
                            scope.launch { doSearch() }
                        },
                        text = { Text(title, fontWeight = if (tab == i) FontWeight.Bold else FontWeight.Normal) }
                    )
                }
            }

            when {
                // The order of branches matters. Loading hides everything else, including old
                // results. Before the first non-blank search, the prompt names the current tab.
                // Only after that does the tab choose which list to show.
                loading -> LoadingBox()
                !searched -> EmptyBox("输入关键词，搜索${if (tab == 0) "帖子" else "频道"}")
                tab == 0 -> {
                    // An empty list covers both "no matches" and a failed request, because
                    // doSearch stores an empty list on Err.
                    if (moments.isEmpty()) EmptyBox("没有找到相关帖子")
                    else LazyColumn(Modifier.fillMaxSize()) {
                        // On this screen myId is fixed at 0 and the like and delete callbacks do
                        // nothing.
                        items(moments) { m ->
                            MomentCard(
                                m        = m,
                                myId     = 0,
                                onOpenDetail = OpenMomentDetail(nav, m),
                                onLike   = {},
                                onDelete = {},
                            )
                        }
                    }
                }
                else -> {   // 频道搜索结果
                    if (channels.isEmpty()) EmptyBox("没有找到相关频道")
                    else LazyColumn(Modifier.fillMaxSize()) {
                        // The route is built from the channel id, so id 42 gives
                        // "channel_detail/42".
                        items(channels) { ch ->
                            SearchChannelRow(
                                channel = ch,
                                onClick = { nav.navigate("channel_detail/${ch.id}") }
                            )
                        }
                    }
                }
            }
        }
    }
}

/** 按当前 Tab 搜索帖子或频道（结果写入对应状态）。 */
internal suspend fun doSearch(
    keyword: MutableState<String>,
    loading: MutableState<Boolean>,
    searched: MutableState<Boolean>,
    tab: MutableIntState,
    api: ApiService,
    moments: MutableState<List<MomentOut>>,
    channels: MutableState<List<Channel>>,
) {
    // Surrounding spaces are dropped, so "  cat " searches "cat". A blank keyword returns before
    // any state changes, so tapping search with an empty field leaves the screen as it was.
    val kw = keyword.value.trim()
    if (kw.isEmpty()) return
    // searched is set before the request, so after the first non-blank search the prompt never
    // returns, even while loading or after an error.
    loading.value = true; searched.value = true
    // The counter is bumped before the suspending call. If search A takes 1 and search B then
    // takes 2, A's result arrives to find 1 != 2, and A returns without writing anything.
    val seq = ++searchSeq
    // The tab is read once, at the start. A tab switch during the request launches a new search,
    // which bumps searchSeq, so this result is then discarded.
    if (tab.intValue == 0) {
        // Only the list for the searched tab is replaced. The other list keeps whatever it held
        // before.
        val r = safeCall { api.searchMoments(kw) }
        // A dropped search also skips the final loading reset. The newer search, which is still
        // running, is the one that clears it.
        if (seq != searchSeq) return
        when (r) {
            is ApiResult.Ok  -> moments.value = r.data
            is ApiResult.Err -> moments.value = emptyList()
        }
    } else {
        val r = safeCall { api.searchChannels(kw) }
        if (seq != searchSeq) return
        when (r) {
            is ApiResult.Ok  -> channels.value = r.data
            is ApiResult.Err -> channels.value = emptyList()
        }
    }
    // Each tap launches its own coroutine, so searches can overlap. Only the most recently
    // started search writes its results and sets loading to false; older ones are dropped.
    loading.value = false
}

/** Sequence number of the most recently started search; read and written on the main thread. */
private var searchSeq = 0

/**
 * Draws one channel result as a white rounded card: avatar on the left, then a column with the
 * bold name, the intro (if it is not blank) and the member count. Tapping the card calls onClick.
 */
@Composable
internal fun SearchChannelRow(channel: Channel, onClick: () -> Unit) {
    // clickable comes after padding in the chain, so the outer margin around the card does not
    // respond to taps.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp)
            .clickable(onClick = onClick),
        shape  = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            RalmevioAvatar(channel.image, size = 46.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all the width left after the 46dp avatar and the
            // 12dp spacer.
            Column(Modifier.weight(1f)) {
                Text(channel.name, color = Color(0xFF2C3550), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // A blank intro skips both its spacer and its text, so no empty gap is left
                // between the name and the member count.
                if (channel.intro.isNotBlank()) {
                    Spacer(Modifier.height(3.dp))
                    // Long intros are cut to a single line so every row keeps the same height.
                    Text(channel.intro, color = Color(0xFF9AA3B5), fontSize = 12.sp, maxLines = 1)
                }
                Spacer(Modifier.height(3.dp))
                // The count is placed straight into the label, so 128 shows as "128 位成员".
                Text("${channel.memberCount} 位成员", color = Color(0xFF9AA3B5), fontSize = 11.sp)
            }
        }
    }
}

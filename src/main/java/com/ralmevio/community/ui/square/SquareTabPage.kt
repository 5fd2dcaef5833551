/*
 * Renders one page of the square screen, chosen by an integer index: search results, the post
 * feed, the channel screen or the tools tab. The caller owns all state and passes it in as Compose
 * state holders, and this class reads and writes them. Writing one, such as recommendCollapsed,
 * recomposes whatever reads it. The feed page stacks optional headers above the posts: public
 * board, announcement, recommended apps, tool strip and gift banner. Each header is gated on its
 * own data. Clicks mostly navigate through nav with Bundle arguments, while like, favourite and
 * announcement clicks go to vm. The class is called like a composable function with the page
 * index.
 */
package com.ralmevio.community.ui.square

import android.os.Bundle
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.R
import com.ralmevio.community.data.AnnouncementOut
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.ToolOut
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.IconEmptyState
import com.ralmevio.community.ui.common.SkeletonPostList
import java.time.Instant
import kotlinx.coroutines.CoroutineScope

internal class SquareTabPage(
    private val listState: LazyListState,
    private val nav: NavController,
    private val searching: MutableState<Boolean>,
    private val searched: MutableState<Boolean>,
    private val searchMoments: MutableState<List<MomentOut>>,
    private val searchChannels: MutableState<List<Channel>>,
    private val searchOpen: MutableState<Boolean>,
    private val searchScope: CoroutineScope,
    private val keyword: MutableState<String>,
    private val ui: State<SquareUiState>,
    private val board: MutableIntState,
    private val onlineCount: MutableIntState,
    private val vm: SquareViewModel,
    private val annDetail: MutableState<AnnouncementOut?>,
    private val recommendApps: MutableState<List<AppOut>>,
    private val recommendCollapsed: MutableState<Boolean>,
    private val recommendTools: MutableState<List<ToolOut>>,
    private val toolCollapsed: MutableState<Boolean>,
    private val reportTarget: MutableState<Int?>,
) {

    /** page 为 -1 时显示搜索结果，0 为广场，1 为频道，其余为工具 */
    @Composable
    operator fun invoke(page: Int) {
            // Any page value other than -1, 0 and 1 falls to the tools tab, so 2, 5 or -3 all
            // render ToolsTab.
            when (page) {
                -1 -> {
                    // The order of these checks matters. searching comes first, so a running
                    // search shows the skeleton instead of stale results. !searched comes next, so
                    // before any search the hint is shown rather than the no-results state.
                    when {
                        searching.value -> SkeletonPostList(count = 3)
                        !searched.value -> EmptyBox("输入关键词，搜索帖子 / 频道")
                        // The no-results state needs both lists empty. For example, zero moments
                        // and one channel still goes to the list, which then holds just the
                        // channel row.
                        searchMoments.value.isEmpty() && searchChannels.value.isEmpty() -> IconEmptyState(
                            icon = Icons.Filled.Search,
                            title = "没有找到相关内容",
                            subtitle = "换个关键词试试",
                        )
                        else -> LazyColumn(Modifier.fillMaxSize()) {
                            // 搜索结果：先频道，后帖子
                            items(searchChannels.value, key = { "channel_${it.id}" }) { channel ->
                                Text(
                                    text = channel.name,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // searchOpen is cleared before navigating, so the
                                            // search state is already off when the channel detail
                                            // is pushed. Moment results do the same.
                                            searchOpen.value = false
                                            nav.navigate(
                                                R.id.channelDetailFragment,
                                                Bundle().apply { putInt("channel_id", channel.id) },
                                            )
                                        }
                                        .padding(horizontal = 16.dp, vertical = 12.dp),
                                )
                            }
                            // Keys are prefixed by kind because channels and moments share one
                            // LazyColumn, and LazyColumn rejects duplicate keys. Channel 5 and
                            // moment 5 become "channel_5" and "moment_5" and do not collide.
                            items(searchMoments.value, key = { "moment_${it.id}" }) { moment ->
                                MomentCard(
                                    moment = moment,
                                    onClick = {
                                        searchOpen.value = false
                                        nav.navigate(
                                            R.id.postDetailActivity,
                                            Bundle().apply { putInt("item_id", moment.id) },
                                        )
                                    },
                                )
                            }
                        }
                    }
                }
                // The feed page. Only this branch passes listState to its LazyColumn, so scroll
                // position is kept only for the feed.
                0 -> {
                    when {
                        // The full skeleton shows only when refreshing with no posts at all. A
                        // refresh over existing posts keeps the list visible.
                        ui.value.refreshing && ui.value.moments.isEmpty() -> SkeletonPostList(count = 4)
                        // The empty state needs loading to be false. With no posts, refreshing
                        // false and loading true, control reaches the list, which shows the
                        // headers plus the loading_more skeleton.
                        ui.value.moments.isEmpty() && !ui.value.loading -> IconEmptyState(
                            icon = Icons.Filled.EditNote,
                            title = "还没有帖子",
                            subtitle = "成为第一个发声的人",
                            actionText = "发一条帖子",
                            onAction = { nav.navigate(R.id.postEditorFragment) },
                        )
                        else -> LazyColumn(
                            Modifier.fillMaxSize(),
                            state = listState,
                        ) {
                            // 公开看板（有数据时才显示）
                            if (board.intValue > 0) {
                                // The board row is added only when board.intValue is above 0, and
                                // that value is passed as boardDays. A value of 0 or a negative
                                // value hides it.
                                item(key = "board") {
                                    PublicBoardBar(onlineCount = onlineCount.intValue, boardDays = board.intValue)
                                }
                            }
                            // 公告条（有就显示）
                            if (ui.value.cfg.announcement_enabled != false &&
                                ui.value.announcement != null
                            ) {
                                // announcement_enabled counts as enabled when null. Only an
                                // explicit false hides the banner, given an announcement exists.
                                item(key = "announcement") {
                                    // The non-null assertion relies on the announcement null check
                                    // that gates adding this item.
                                    val ann = ui.value.announcement!!
                                    val bannerShape = RoundedCornerShape(10.dp)
                                    // A click passes the announcement to vm.markAnnRead and then
                                    // stores it in annDetail. The banner has a fixed height of
                                    // 44dp with 12dp side and 8dp bottom margins.
                                    Surface(
                                        contentColor = Primary,
                                        onClick = { vm.markAnnRead(ann); annDetail.value = ann },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(start = 12.dp, end = 12.dp, bottom = 8.dp)
                                            .height(44.dp),
                                        shape = bannerShape,
                                        color = Color(0xFFEFF6FF),
                                        border = BorderStroke(1.dp, PrimaryAlpha),
                                    ) {
                                        Row(
                                            Modifier.padding(horizontal = 12.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            Icon(Icons.Filled.Campaign, null,
                                                tint = Primary, modifier = Modifier.size(18.dp))
                                            Spacer(Modifier.width(8.dp))
                                            // A blank title falls back to the content. The text is
                                            // cut to one ellipsized line, and weight(1f) gives it
                                            // all row width left after the 18dp icon and the 8dp
                                            // spacer.
                                            Text(
                                                ann.title.ifBlank { ann.content },
                                                style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp),
                                                color = Primary,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                                modifier = Modifier.weight(1f),
                                            )
                                        }
                                    }
                                }
                            }

                            // 推荐应用（有数据就显示，可折叠）
                            if (recommendApps.value.isNotEmpty()) {
                                // The header and the row share one lazy item. Collapsing hides
                                // only the row, so the header stays visible to expand it again.
                                item(key = "recommend_apps") {
                                    CollapsibleHeader(
                                        collapsed = recommendCollapsed.value,
                                        onToggle = { recommendCollapsed.value = !recommendCollapsed.value },
                                    )
                                    if (!recommendCollapsed.value) {
                                        LazyRow(
                                            contentPadding = PaddingValues(horizontal = 12.dp),
                                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                                        ) {
                                            // Card width is max(72dp, (screenWidthDp − 24dp) / 5),
                                            // where 24dp matches the 12dp content padding on each
                                            // side. At 360dp wide this gives 336 / 5 = 67.2dp,
                                            // raised to 72dp. At 412dp it gives 388 / 5 = 77.6dp.
                                            items(recommendApps.value, key = { it.id }) { app ->
                                                RecommendAppCard(
                                                    app = app,
                                                    cardWidth = maxOf(72.dp, (LocalConfiguration.current.screenWidthDp.dp - 24.dp) / 5),
                                                    onClick = {
                                                        val extra = Bundle().apply {
                                                            // The app detail arguments are built here. The tool
                                                            // path below uses the same keys except
                                                            // app_needs_login.
                                                            putInt("app_id", app.id); putString("app_name", app.name)
                                                            putString("app_icon_url", app.icon_url)
                                                            putString("app_desc", app.desc)
                                                            putBoolean("app_needs_login", app.needs_login)
                                                        }
                                                        nav.navigate(R.id.appDetailFragment, extra)
                                                    },
                                                )
                                            }
                                        }
                                    }
                                }
                            }

                            // 工具推荐条（有数据就显示，可折叠）：每个工具一张卡片
                            if (recommendTools.value.isNotEmpty()) {
                                // The toggle lambda is wrapped in ToolRecommendToggleAction, which
                                // just calls it. The effect matches the apps header: it flips
                                // toolCollapsed and hides only the row.
                                item(key = "tools_strip") {
                                    CollapsibleHeader(
                                        collapsed = toolCollapsed.value,
                                        onToggle = ToolRecommendToggleAction(
                                            onToggle = { toolCollapsed.value = !toolCollapsed.value },
                                        ),
                                    )
                                    if (!toolCollapsed.value) {
                                        LazyRow(
                                            contentPadding = PaddingValues(horizontal = 12.dp),
                                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                                        ) {
                                            // Items are counted by size, and ToolItemKey turns
                                            // each index into "tool_<id>" from the same list
                                            // snapshot. Tool ids must be unique within the row for
                                            // the keys to be accepted.
                                            items(recommendTools.value.size, key = ToolItemKey(recommendTools.value)) { index ->
                                                val tool = recommendTools.value[index]
                                                // ToolOpenAction binds this tool to the open
                                                // callback. A click opens the app detail with the
                                                // tool's id, name, icon URL and description.
                                                Surface(
                                                    onClick = ToolOpenAction(onOpen = { t ->
                                                            val extra = Bundle().apply {
                                                                putInt("app_id", t.id)
                                                                putString("app_name", t.name)
                                                                putString("app_icon_url", t.icon_url)
                                                                putString("app_desc", t.desc)
                                                            }
                                                            nav.navigate(R.id.appDetailFragment, extra)
                                                        }, tool),
                                                    shape = RoundedCornerShape(10.dp),
                                                    color = PrimaryDeep,
                                                    modifier = Modifier
                                                        .widthIn(min = 120.dp, max = 260.dp)
                                                        .height(48.dp),
                                                ) {
                                                    Box(
                                                        contentAlignment = Alignment.Center,
                                                        modifier = Modifier.padding(horizontal = 14.dp),
                                                    ) {
                                                        // The card is 120dp to 260dp wide, so short names
                                                        // get a 120dp card and longer ones grow until they
                                                        // ellipsize at 260dp on one line.
                                                        Text(
                                                            text = tool.name,
                                                            fontWeight = FontWeight.Bold,
                                                            fontSize = 14.sp,
                                                            color = LabelSoftSelected,
                                                            maxLines = 1,
                                                            overflow = TextOverflow.Ellipsis,
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // 赠送活动进行中且配置了广告位时显示 banner，否则不显示
                            if (ui.value.cfg.gift_enabled == true &&
                                ui.value.cfg.gift_status == "on" &&
                                ui.value.cfg.gift_ad_slot_id > 0
                            ) {
                                // All three conditions must hold. gift_enabled must be exactly
                                // true, so null hides the banner, unlike announcement_enabled.
                                // gift_status must equal "on", and the slot id must be positive.
                                item(key = "gift-banner") {
                                    // Keyed on gift_at, so the string is parsed again only when it
                                    // changes. runCatching turns a malformed timestamp into null
                                    // instead of throwing.
                                    val atStr = remember(ui.value.cfg.gift_at) {
                                        ui.value.cfg.gift_at?.let { runCatching { Instant.parse(it) }.getOrNull() }
                                    }
                                    // The banner appears only when gift_at is present and parses
                                    // as an Instant. Otherwise the item is added but draws
                                    // nothing.
                                    if (atStr != null) {
                                        com.ralmevio.community.ui.common.AdBanner(
                                            slotId = ui.value.cfg.gift_ad_slot_id,
                                            trackEvent = true,
                                            modifier = Modifier
                                                .padding(horizontal = 12.dp)
                                                .padding(bottom = 8.dp),
                                        )
                                    }
                                }
                            }

                            // Posts are keyed by id, so ids must be unique in the list. The shared
                            // contentType lets Compose reuse compositions between post items. The
                            // index is ignored.
                            itemsIndexed(
                                items = ui.value.moments,
                                key = { _, m -> m.id },
                                contentType = { _, _ -> "post" },
                            ) { _, moment ->
                                MomentCard(
                                    moment = moment,
                                    onClick = {
                                        nav.navigate(
                                            R.id.postDetailActivity,
                                            Bundle().apply { putInt("item_id", moment.id) },
                                        )
                                    },
                                    onToggleLike = { vm.toggleLike(moment.id) },
                                    onToggleFav = { vm.toggleFav(moment.id) },
                                    onAuthorClick = {
                                        nav.navigate(
                                            R.id.profileActivity,
                                            Bundle().apply { putString("user_id", moment.author_id) },
                                        )
                                    },
                                    onCommentClick = {
                                        nav.navigate(
                                            R.id.commentBottomSheetFragment,
                                            Bundle().apply { putInt("item_id", moment.id) },
                                        )
                                    },
                                    showMedals = ui.value.cfg.show_medals != false,
                                    onReport = { reportTarget.value = moment.id },
                                )
                            }
                            // 骨架屏：加载更多时
                            if (ui.value.loading) {
                                // This skeleton is added after the posts while loading is true, so
                                // it also serves as the empty-list loading view described above.
                                item(key = "loading_more") {
                                    SkeletonPostList(count = 2)
                                }
                            }
                        }
                    }
                }
                // The channel screen is embedded with attachedTab = true. This branch uses only
                // nav.
                1 -> ChannelScreen(nav = nav, attachedTab = true)
                else -> ToolsTab(nav = nav)
            }
        }
}

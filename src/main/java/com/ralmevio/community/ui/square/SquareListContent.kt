/*
 * Turns one snapshot of SquareUiState into the square feed's LazyColumn body: an optional ad
 * banner, one MomentCard per moment keyed by moment id, a loading footer, an end-of-list footer
 * and a spacer. Card callbacks forward likes and favorites to the view model, navigate to the
 * detail or user route, or put the moment id in reportTargetId for the caller to handle.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.MomentOut

/** 列表主体 content lambda：作为 buildSquareListContent 的返回值赋给 LazyColumn content 参数 */
internal fun buildSquareListContent(
    ui: State<SquareUiState>,
    vm: SquareViewModel,
    nav: NavController,
    reportTargetId: MutableState<Int?>,
): LazyListScope.() -> Unit = {
    // 广告位渲染为第一个 item
    if (ui.value.ads.isNotEmpty()) {
        item(key = "ad_banner") {
            AdBannerItem(ui)
        }
    }
    // 动态列表：按帖子 id 作 key；列表在构建时取一次快照
    val moments = ui.value.moments
    items(
        count = moments.size,
        key = { MomentKey(it, moments[it]) },
        contentType = { null },
    ) { index ->
        val m = moments[index]
        // This is read again for every card as it composes, and it falls back to 0 when there is
        // no current user JSON or no id to extract.
        val myId = RalmevioApp.store.currentUserJson?.extractId() ?: 0
        MomentCard(
            moment = m,
            myId = myId,
            onLike = { vm.like(m) },
            onFavorite = { vm.favorite(m) },
            onDetail = { nav.navigate("detail/${m.id}") },
            onUser = { nav.navigate("user/$it") },
            onReport = { reportTargetId.value = m.id },
        )
    }
    // 加载更多底栏
    if (ui.value.loading) {
        item { LoadingFooter() }
    }
    if (!ui.value.hasMore && ui.value.moments.isNotEmpty()) {
        // This footer needs paging to be finished and at least one moment, so an empty feed shows
        // no end marker.
        item { NoMoreFooter() }
    }
    // 底部留白
    item { FooterSpacer() }
}

/**
 * 列表 MomentCard 的 key 取帖子 id。
 */
internal fun MomentKey(index: Int, m: MomentOut): Any = m.id

/**
 * 广告位：只显示第一条广告
 */
@Composable
internal fun AdBannerItem(ui: State<SquareUiState>) {
    val ad = ui.value.ads.firstOrNull()
    AdBanner(ad = ad)
}

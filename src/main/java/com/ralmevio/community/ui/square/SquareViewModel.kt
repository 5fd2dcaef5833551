/*
 * Keeps the square feed in one StateFlow that the UI observes, and every action replaces that
 * state with a changed copy. On creation it loads the joined channels, announcements and active
 * ads, then calls refresh. refresh cancels any running page request and loads the first page for
 * the active channel, and loadMore appends later pages by offset. Picking a channel clears the
 * list and refreshes. Like and delete results are merged into the current list, and failures show
 * as toast or error text until consumeToast clears them.
 */
package com.ralmevio.community.ui.square

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 广场页数据：帖子分页（全部 = api/moments，选中版块 = api/moments/channel/{cid}）、
 * 版块轨（已订阅的版块）、广告位、点赞与删除。
 */
class SquareViewModel : ViewModel() {
    private val api: ApiService = Repo.api
    /**
     * Used both as the request limit and as the full-page test for hasMore: a page of 20 means
     * more may follow, and a page of 15 ends paging.
     */
    private val pageSize = 20

    /**
     * Starts with refreshing = true, so loadMore returns early until the first page requested from
     * init has arrived.
     */
    private val _ui = MutableStateFlow(SquareUiState(activeChannelId = RalmevioApp.squareChannel.value, refreshing = true))
    val ui: StateFlow<SquareUiState> = _ui.asStateFlow()

    /** 已处理过的 RalmevioApp.momentsDirty 计数（建模型时的值由 init 的首次加载覆盖） */
    var seenDirty = RalmevioApp.momentsDirty.value

    // 当前分页请求；刷新或切换版块时取消旧的，避免旧页混进新列表。
    private var pageJob: Job? = null

    init {
        viewModelScope.launch {
            // 版块轨只列已订阅的版块；公告、广告失败就不显示。
            (safeCall { api.joinedChannels() } as? ApiResult.Ok)?.let { r ->
                val active = r.data.firstOrNull { it.id == _ui.value.activeChannelId }
                // The joined list fills both channels and joinedChannels. If the active id is not
                // among them, the active name stays as it was.
                _ui.value = _ui.value.copy(channels = r.data, joinedChannels = r.data,
                    activeChannelName = active?.name ?: _ui.value.activeChannelName)
            }
            (safeCall { api.announcements() } as? ApiResult.Ok)?.let { _ui.value = _ui.value.copy(announcements = it.data) }
            (safeCall { api.ads() } as? ApiResult.Ok)?.let { _ui.value = _ui.value.copy(ads = it.data.filter { a -> a.active }) }
            // 头部（公告、广告）先到，列表再加载，免得头部插到首条帖子上面的屏幕外。
            refresh()
        }
    }

    /** 从第一页重新加载。 */
    fun refresh() {
        pageJob?.cancel()
        // Clears loading too, because cancelling a running loadMore job would otherwise leave
        // loading set to true.
        _ui.value = _ui.value.copy(refreshing = true, loading = false, hasMore = true)
        pageJob = viewModelScope.launch { loadPage(0) }
    }

    /** 加载下一页；正在加载或没有更多时不动。 */
    fun loadMore() {
        val s = _ui.value
        if (s.loading || s.refreshing || !s.hasMore) return
        _ui.value = s.copy(loading = true)
        // The offset is the number of posts already shown: with 40 loaded, the request asks for
        // items 40 to 59.
        pageJob = viewModelScope.launch { loadPage(s.moments.size) }
    }

    private suspend fun loadPage(offset: Int) {
        // Read once at the start, so the request goes to the channel that was active when the load
        // began.
        val cid = _ui.value.activeChannelId
        val r = safeCall {
            if (cid == RalmevioApp.ALL_CHANNEL_ID) api.moments(pageSize, offset)
            else api.channelMoments(cid, pageSize, offset)
        }
        _ui.value = when (r) {
            is ApiResult.Ok -> {
                // 第一页整体替换；后续页按 id 去重追加（分页期间有新帖时 offset 会错位）。
                val old = if (offset == 0) emptyList() else _ui.value.moments
                // Example: shown ids are 1 to 40 and a shifted page returns 39 to 58. Ids 39 and
                // 40 are dropped and 18 posts are appended, while hasMore still counts all 20
                // returned.
                val ids = old.map { it.id }.toSet()
                _ui.value.copy(
                    moments = old + r.data.filter { it.id !in ids },
                    hasMore = r.data.size >= pageSize,
                    loading = false, refreshing = false
                )
            }
            is ApiResult.Err -> _ui.value.copy(loading = false, refreshing = false, error = r.message)
        }
    }

    fun selectChannel(c: Channel) {
        // Clearing the list first keeps the old channel's posts off screen while the new first
        // page loads.
        _ui.value = _ui.value.copy(activeChannelId = c.id, activeChannelName = c.name, moments = emptyList())
        refresh()
    }

    fun selectChannelById(id: Int) {
        val c = _ui.value.channels.firstOrNull { it.id == id }
        // An id that is not in the channel list still becomes active, with an empty name.
        _ui.value = _ui.value.copy(activeChannelId = id, activeChannelName = c?.name ?: "", moments = emptyList())
        refresh()
    }

    /** 点赞/取消点赞，成功后回调 (id, liked)。 */
    fun like(id: Int, onDone: (Int, Boolean) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            when (val r = safeCall { api.likeMoment(id) }) {
                is ApiResult.Ok -> {
                    // Changes only posts with that id that are already listed. onDone still runs
                    // when none match.
                    replace(id) { it.copy(liked = r.data.liked, likeCount = r.data.likeCount) }
                    onDone(id, r.data.liked)
                }
                is ApiResult.Err -> _ui.value = _ui.value.copy(toast = r.message)
            }
        }
    }

    fun toggleLike(m: MomentOut) = like(m.id)

    fun deleteMoment(id: Int) {
        viewModelScope.launch {
            when (val r = safeCall { api.deleteMoment(id) }) {
                is ApiResult.Ok -> _ui.value = _ui.value.copy(
                    moments = _ui.value.moments.filterNot { it.id == id }, toast = "已删除")
                is ApiResult.Err -> _ui.value = _ui.value.copy(toast = r.message)
            }
        }
    }

    private fun replace(id: Int, f: (MomentOut) -> MomentOut) {
        _ui.value = _ui.value.copy(moments = _ui.value.moments.map { if (it.id == id) f(it) else it })
    }

    /** 提示只显示一次。 */
    fun consumeToast() { _ui.value = _ui.value.copy(toast = null, error = null) }
}

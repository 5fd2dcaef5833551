package com.ralmevio.community.ui.square

import com.ralmevio.community.data.AdOut
import com.ralmevio.community.data.AnnouncementOut
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut

/**
 * 广场页整屏状态。
 */
data class SquareUiState(
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val moments: List<MomentOut> = emptyList(),
    val channels: List<Channel> = emptyList(),
    val joinedChannels: List<Channel> = emptyList(),
    val notifyUnread: Int = 0,
    val channelUnread: Set<Int> = emptySet(),
    val activeChannelId: Int = 0,
    val activeChannelName: String = "",
    val hasMore: Boolean = true,
    val toast: String? = null,
    val error: String? = null,
    val ads: List<AdOut> = emptyList(),
    val announcements: List<AnnouncementOut> = emptyList()
)

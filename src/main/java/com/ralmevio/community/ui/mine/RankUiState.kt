package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.RankOut

// ============================================================
//  Rank Screen — 用户活跃排行榜
// ============================================================

data class RankUiState(
    val loading: Boolean = false,
    val type: String = "sign",   // sign / post
    val range: String = "all",   // all / week / day
    val data: RankOut? = null,
    val error: String? = null,
)

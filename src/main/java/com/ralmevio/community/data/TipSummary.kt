package com.ralmevio.community.data

/** 动态打赏汇总：人数、金币合计与前几名 */
data class TipSummary(
    val count: Int = 0,
    val total: Int = 0,
    val top: List<TipUser> = emptyList(),
)

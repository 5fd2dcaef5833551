package com.ralmevio.community.data

/** 动态打赏：金币数 */
data class TipReq(val amount: Int)

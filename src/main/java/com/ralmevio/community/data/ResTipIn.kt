package com.ralmevio.community.data

/** 资源打赏：金币数 */
data class ResTipIn(val amount: Int)

package com.ralmevio.community.data

/** 申请称呼：称呼文字（需管理员审核） */
data class HonorIn(val honor: String)

/** 称呼申请结果：审核状态 pending / approved / rejected */
data class HonorOut(val status: String = "pending", val honor: String = "")

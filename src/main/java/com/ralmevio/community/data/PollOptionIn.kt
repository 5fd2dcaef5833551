package com.ralmevio.community.data

/** 新建投票的一个选项 */
data class PollOptionIn(val text: String)

package com.ralmevio.community.data

/** 好友申请请求体：按用户名申请。 */
data class FriendRequestIn(
    val username: String,
)

package com.ralmevio.community.ui.square

import com.ralmevio.community.data.Repo

/** 广场·在线心跳上报 */
internal suspend fun sendHeartbeat() = Repo.api.heartbeat()

package com.ralmevio.community.ui.square

import com.ralmevio.community.data.Repo

/** 广场·工具推荐条 */
internal suspend fun fetchRecommendTools(): List<com.ralmevio.community.data.ToolOut> = Repo.api.tools()

package com.ralmevio.community.ui.square

import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.Repo

/** 广场·推荐应用 */
internal suspend fun fetchRecommendApps(): List<AppOut> = Repo.api.apps(limit = 60)

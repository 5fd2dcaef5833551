package com.ralmevio.community.ui.resource

import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResourceListOut

/** 按关键词搜索资源 (第 1 页, 每页 30 条). */
suspend fun searchResources(query: String): ResourceListOut =
    Repo.api.resources(query = query, difficulty = "", page = 1, pageSize = 30)

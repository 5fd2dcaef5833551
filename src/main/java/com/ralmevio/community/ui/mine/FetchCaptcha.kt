package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.Repo

/** 向服务器请求计算验证码 */
internal suspend fun fetchCaptcha() = Repo.api.getCaptcha()

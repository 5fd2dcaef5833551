package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.SendCodeIn

/** 发送换绑验证码 */
internal suspend fun sendBindCode(
    api: ApiService,
    answer: Int,
    newE: String,
    bCaptchaToken: String,
) = api.sendCode(SendCodeIn(newE.trim(), "bind", bCaptchaToken, answer))

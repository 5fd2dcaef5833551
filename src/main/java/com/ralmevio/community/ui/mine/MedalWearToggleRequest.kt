package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.MedalWearIn
import com.ralmevio.community.data.MedalWearOut
import com.ralmevio.community.data.Repo

/** 请求切换佩戴。 */
internal suspend fun medalWearRequest(next: List<String>): MedalWearOut =
    Repo.api.medalWear(MedalWearIn(next))

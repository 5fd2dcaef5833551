/*
 * Suspending pass-through that fetches one channel's detail by id from ApiService.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel

internal suspend fun fetchChannelDetail(api: ApiService, cid: Int): Channel? {
    return api.channelDetail(cid)
}

/*
 * Suspend callback that returns the result of api.vipMe, so it must be called from a coroutine.
 */
package com.ralmevio.community.ui.appstore

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.VipInfo

class VipLoader(private val api: ApiService) : suspend () -> VipInfo {
    override suspend fun invoke(): VipInfo = api.vipMe()
}

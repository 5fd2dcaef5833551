/*
 * Binds an API service and moment id into a suspend callback that likes that moment and returns
 * the LikeResult.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.LikeResult

class LikeMomentCall(private val api: ApiService, private val momentId: Int) : suspend () -> LikeResult {
    override suspend operator fun invoke(): LikeResult = api.likeMoment(momentId)
}

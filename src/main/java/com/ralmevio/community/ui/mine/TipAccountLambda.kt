/*
 * Wraps ApiService.tipAccount as a suspend function value returning AccountInfo, for callers that
 * take a lambda.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.AccountInfo
import com.ralmevio.community.data.ApiService

internal class TipAccountLambda(private val api: ApiService) : suspend () -> AccountInfo {
    override suspend fun invoke(): AccountInfo = api.tipAccount()
}

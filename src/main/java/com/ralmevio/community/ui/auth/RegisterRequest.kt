/*
 * Passes an already built registration body to the API and suspends until it returns a token.
 */
package com.ralmevio.community.ui.auth

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.RegisterIn
import com.ralmevio.community.data.TokenOut

internal suspend fun registerRequest(api: ApiService, body: RegisterIn): TokenOut = api.register(body)

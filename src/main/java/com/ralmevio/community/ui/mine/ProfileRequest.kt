/*
 * Delegates directly to api.profile() and returns whatever that call returns.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.ApiService

suspend fun profileRequest(api: ApiService) = api.profile()

/*
 * Wraps api.profile as a suspend function object; exceptions from the call reach the caller.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.UserOut

// Fetch the current profile.
internal class ProfileFetcher(
  private val api: ApiService,
) : suspend () -> UserOut {
  override suspend fun invoke(
    ): UserOut = api.profile()
}

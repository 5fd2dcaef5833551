/*
 * Suspend function object that returns the UserOut from api.profile() each time it is invoked.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.UserOut

class ProfileCall(
    private val api: ApiService
) : suspend () -> UserOut {
    override suspend fun invoke(): UserOut = api.profile()
}

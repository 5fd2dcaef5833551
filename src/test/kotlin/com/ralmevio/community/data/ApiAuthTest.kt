/*
 * Logs a new test user in, checks that the me call returns that user, then clears the stored
 * session and expects the same call to fail with the fixed 401 message.
 */
package com.ralmevio.community.data

import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 接口鉴权：请求带上 RalmevioApp.store 里的 token；退出登录后服务端拒绝，safeCall 给出固定提示 */
@RunWith(RobolectricTestRunner::class)
class ApiAuthTest {
    @Test fun requestsCarryStoredTokenUntilLogout() {
        val name = TestBackend.loginNewUser("auth")
        val me = runBlocking { safeCall { Repo.api.me() } }
        assertEquals(name, (me as ApiResult.Ok).data.username)

        // Clearing the store removes the token, so the next request goes out without it.
        RalmevioApp.store.clear()
        assertEquals(ApiResult.Err(401, "登录已过期，请重新登录"), runBlocking { safeCall { Repo.api.me() } })
    }
}

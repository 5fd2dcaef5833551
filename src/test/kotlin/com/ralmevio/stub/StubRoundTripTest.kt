package com.ralmevio.stub

import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.CommentCreateIn
import com.ralmevio.community.data.LoginIn
import com.ralmevio.community.data.MomentCreateIn
import com.ralmevio.community.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 通过 ApiClient.api 对桩服务做真实往返（每个路由组一次） */
@RunWith(RobolectricTestRunner::class)
class StubRoundTripTest {
    private val api get() = ApiClient.api

    @Before fun setUp() { TestBackend.start() }

    @Test fun registerLoginPostCommentListed() = runBlocking {
        val name = TestBackend.loginNewUser("rt")
        val login = api.login(LoginIn(name, "secret123"))
        RalmevioApp.store.token = login.accessToken
        val m = api.createMoment(MomentCreateIn(content = "你好 stub"))
        api.createComment(m.id, CommentCreateIn("第一条评论"))
        assertEquals(listOf("第一条评论"), api.comments(m.id).map { it.content })
        val listed = api.moments().first { it.id == m.id }
        assertEquals(1, listed.commentCount)
        assertTrue(api.likeMoment(m.id).liked)
        assertEquals(0, api.likeMoment(m.id).likeCount)
    }
}

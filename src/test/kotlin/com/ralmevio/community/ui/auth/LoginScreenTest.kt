package com.ralmevio.community.ui.auth

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.RegisterIn
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.ui.RootNavGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 未登录图（RootNavGraph）里的登录页：登录（须勾选协议）、注册、忘记密码，对桩服务真实往返。 */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule val compose = createComposeRule()

    @Before fun setUp() {
        TestBackend.start()
        RalmevioApp.store.clear()
        RalmevioApp.syncLoginState()
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "login") { RootNavGraph(nav)(this) }
        }
    }

    private fun field(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    private fun waitText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }
    private fun waitLoggedIn() = compose.waitUntil(10_000) { RalmevioApp.loginState.value }

    @Test fun loginNeedsAgreementThenEnters() {
        val name = "login_${System.nanoTime() % 1_000_000}"
        runBlocking { ApiClient.api.register(RegisterIn(name, "secret123")) }
        field("用户名", name)
        field("密码", "secret123")
        compose.onNode(hasText("登录") and hasClickAction()).performClick()
        waitText("请先阅读并同意")
        assertFalse(RalmevioApp.loginState.value)

        compose.onNode(isToggleable()).performClick()
        compose.onNode(hasText("登录") and hasClickAction()).performClick()
        waitLoggedIn()
        assertTrue(RalmevioApp.store.currentUserJson!!.contains(name))
        assertTrue(RalmevioApp.store.accountListJson!!.contains(name))
    }

    @Test fun wrongPasswordShowsServerError() {
        field("用户名", "nobody_here")
        field("密码", "bad-password")
        compose.onNode(isToggleable()).performClick()
        compose.onNode(hasText("登录") and hasClickAction()).performClick()
        waitText("用户名或密码错误")
        assertFalse(RalmevioApp.loginState.value)
    }

    @Test fun registerWithEmailCodeAndLandLoggedIn() {
        val name = "reg_${System.nanoTime() % 1_000_000}"
        val email = "$name@example.com"
        compose.onNodeWithText("注册新账号").performClick()
        field("用户名", name)
        field("密码", "secret123")
        field("昵称（可选）", "新人")
        field("邮箱", email)
        compose.onNodeWithText("获取验证码").performScrollTo().performClick()
        compose.waitUntil(10_000) { TestBackend.server.lastCode(email) != null }
        waitText("验证码已发送")
        compose.onNodeWithText("60s").assertExists()  // 倒计时中不能重发
        compose.mainClock.advanceTimeBy(5_000)         // 提示条收起，倒计时走了几秒
        compose.onNodeWithText("60s").assertDoesNotExist()
        field("邮箱验证码", TestBackend.server.lastCode(email)!!)
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("注册并登录").performScrollTo().performClick()
        waitLoggedIn()
        assertTrue(RalmevioApp.store.currentUserJson!!.contains("新人"))
    }

    @Test fun forgotPasswordResetsWithEmailCode() {
        val name = "fp_${System.nanoTime() % 1_000_000}"
        val email = "$name@example.com"
        runBlocking {
            ApiClient.api.sendCode(com.ralmevio.community.data.SendCodeIn(email))
            ApiClient.api.register(RegisterIn(name, "oldpass1", email = email, code = TestBackend.server.lastCode(email)))
        }
        compose.onNodeWithText("忘记密码").performClick()
        field("注册邮箱", email)
        compose.onNodeWithText("获取").performClick()
        compose.waitUntil(10_000) { TestBackend.server.lastCode(email) != null }
        field("验证码", TestBackend.server.lastCode(email)!!)
        field("新密码", "newpass2")
        compose.onNodeWithText("重置密码").performClick()
        waitText("密码已重置")
        val out = runBlocking { ApiClient.api.login(com.ralmevio.community.data.LoginIn(name, "newpass2")) }
        assertEquals(name, out.user.username)
    }
}

/*
 * Tests the login page that MainActivity shows when no session is stored, with real round trips to
 * the StubServer. Covered: agreement-gated login, wrong password, email-code registration,
 * password reset, agreement links, and QQ/GitHub aggregated login. Before every test, setUp clears
 * the store and waits for the welcome page. Aggregated login is split into two steps.
 * aggBrowserStep requests the browser URL the app opens and returns the redirect target without
 * following it. deliver hands that target to AggAuthActivity.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import android.content.Intent
import android.net.Uri
import com.ralmevio.community.MainActivity
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.AggBindIn
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.RegisterIn
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.captchaAnswer
import com.ralmevio.community.testing.solveCaptcha
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.launchApp
import com.ralmevio.community.testing.SNACKBAR_WAIT_MS
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** 未登录的 MainActivity 显示的登录页：登录（须勾选协议）、注册、忘记密码、协议链接，对桩服务真实往返。 */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule val compose = AppComposeRule()

    @Before fun setUp() {
        // Starting the backend first sets the base URLs before any ApiClient use; clearing the
        // store makes every test begin logged out.
        TestBackend.start()
        RalmevioApp.store.clear()
        RalmevioApp.syncLoginState()
        launchApp()
        compose.waitText("欢迎回来", substring = true)
    }

    /**
     * Finds the input by its visible label text and types into it.
     */
    private fun field(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    /**
     * Waits on loginState itself rather than on the UI, for up to SNACKBAR_WAIT_MS.
     */
    private fun waitLoggedIn() = compose.waitUntil(SNACKBAR_WAIT_MS) { RalmevioApp.loginState.value }

    @Test fun loginNeedsAgreementThenEnters() {
        // nanoTime modulo 1,000,000 keeps the name short and unlikely to repeat on the shared
        // server, e.g. 98765123456 gives login_123456.
        val name = "login_${System.nanoTime() % 1_000_000}"
        // Registered through the API, so the UI only goes through the login path.
        runBlocking { ApiClient.api.register(RegisterIn(name, "secret123")) }
        field("用户名", name)
        field("密码", "secret123")
        // hasClickAction picks the button out from other nodes that also say 登录.
        compose.onNode(hasText("登录") and hasClickAction()).performClick()
        compose.waitText("请先阅读并同意", substring = true)
        assertFalse(RalmevioApp.loginState.value)

        // 提示条盖在按钮上（小屏），等它收起
        compose.waitUntil(SNACKBAR_WAIT_MS) { compose.onAllNodes(hasText("请先阅读并同意", substring = true)).fetchSemanticsNodes().isEmpty() }
        // onNode demands exactly one toggleable node, the agreement checkbox.
        compose.onNode(isToggleable()).performClick()
        compose.onNode(hasText("登录") and hasClickAction()).performClick()
        waitLoggedIn()
        assertTrue(RalmevioApp.store.currentUserJson!!.contains(name))
        // After login the user appears both as the current user and in the saved account list.
        assertTrue(RalmevioApp.store.accountListJson!!.contains(name))
    }

    @Test fun wrongPasswordShowsServerError() {
        field("用户名", "nobody_here")
        field("密码", "bad-password")
        // The agreement is ticked first so the request actually reaches the server.
        compose.onNode(isToggleable()).performClick()
        compose.onNode(hasText("登录") and hasClickAction()).performClick()
        compose.waitText("用户名或密码错误", substring = true)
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
        // Polls the server until it has issued a code for this email, which proves the request
        // left the app.
        compose.waitUntil(10_000) { TestBackend.server.lastCode(email) != null }
        compose.waitText("验证码已发送", substring = true)
        compose.onNodeWithText("获取验证码").assertDoesNotExist()  // 倒计时中不能重发
        compose.mainClock.advanceTimeBy(5_000)         // 提示条收起，倒计时走了几秒
        // After 5 s the countdown no longer shows its starting value.
        compose.onNodeWithText("60s").assertDoesNotExist()
        // The code is read straight from the server's record for this email.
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
            // Registers with the code just sent, so the account is bound to this email.
            ApiClient.api.register(RegisterIn(name, "oldpass1", email = email, code = TestBackend.server.lastCode(email)))
        }
        compose.onNodeWithText("忘记密码").performClick()
        field("注册邮箱", email)
        compose.onNodeWithText("获取").performClick()
        compose.waitText("验证码已发送", substring = true)   // 注册时的验证码已在服务器上：等重置的那一个发出
        // lastCode now returns the reset code, not the one used at registration.
        field("验证码", TestBackend.server.lastCode(email)!!)
        field("新密码", "newpass2")
        compose.onNodeWithText("重置密码").performClick()
        compose.waitText("密码已重置", substring = true, timeoutMs = SNACKBAR_WAIT_MS)
        // Logging in with the new password proves the reset reached the server.
        val out = runBlocking { ApiClient.api.login(com.ralmevio.community.data.LoginIn(name, "newpass2")) }
        assertEquals(name, out.user.username)
    }

    /** 点协议文字里的第 [i] 个链接（每个 LinkAnnotation 是文字下的一个可点子节点） */
    private fun tapLink(i: Int) =
        compose.onNodeWithText("我已阅读并同意", substring = true, useUnmergedTree = true).onChildren()[i].performClick()

    @Test fun agreementLinksOpenPrivacyAndDisclaimer() {
        // Index 0 opens the privacy policy and index 1 the disclaimer, as the waits after each tap
        // show.
        tapLink(0)
        compose.waitText("【用户隐私政策】", substring = true)
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitText("欢迎回来", substring = true)
        tapLink(1)
        compose.waitText("【免责声明】", substring = true)
    }

    /**
     * 选 [provider] → 答算术验证码 → App 打开浏览器那一步（替身 /api/agg/start）；
     * 像浏览器一样请求它（第三方账号名 [account]），返回替身跳回 App 的 ralmevio://agg?... 地址。
     */
    private fun aggBrowserStep(provider: String, account: String): Uri {
        // The provider button is found by a content description of the provider name followed by
        // 登录.
        compose.onNodeWithContentDescription("$provider 登录").performScrollTo().performClick()
        compose.solveCaptcha()
        compose.onNodeWithText("确定").performClick()
        var browser: Intent? = null
        compose.waitUntil(10_000) {
            // Intents that are not ACTION_VIEW are taken off the queue and ignored; only a view
            // intent counts as the browser launch.
            browser = shadowOf(RalmevioApp.instance).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }
            browser != null
        }
        // &as= adds the third-party account name, so the browser URL must already carry a query
        // string.
        val conn = URL(browser!!.dataString + "&as=" + account).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header holding the app callback can be read.
        conn.instanceFollowRedirects = false
        return Uri.parse(conn.getHeaderField("Location")).also { conn.disconnect() }
    }

    /** 浏览器跳回 App：以回调地址启动 AggAuthActivity */
    private fun deliver(callback: Uri) {
        // setup drives the Activity through create, start and resume with the callback as its
        // data.
        Robolectric.buildActivity(AggAuthActivity::class.java, Intent(Intent.ACTION_VIEW, callback)).setup()
    }

    @Test fun qqNewUserFinishesProfileAndEnters() {
        val name = "qq_${System.nanoTime() % 1_000_000}"
        val back = aggBrowserStep("QQ", "acc_$name")
        // On failure the message shows the whole callback Uri.
        assertTrue(back.toString(), back.getQueryParameter("ticket")!!.isNotBlank())
        deliver(back)
        // A third-party account with no bound user leads to the profile page.
        compose.waitText("QQ 首次登录", substring = true)
        field("用户名（至少 3 位）", name)
        field("密码（至少 6 位）", "secret123")
        compose.onNodeWithText("完成注册").performClick()
        waitLoggedIn()
        assertTrue(RalmevioApp.store.currentUserJson!!.contains(name))
        // The chosen password must also work for plain login.
        assertEquals(name, runBlocking { ApiClient.api.login(com.ralmevio.community.data.LoginIn(name, "secret123")) }.user.username)
    }

    @Test fun githubBoundUserLogsInDirectly() {
        // 已绑定 GitHub 账号 acc 的老用户（经绑定接口与替身的浏览器一步）
        val name = TestBackend.loginNewUser("gh")
        val acc = "acc_$name"
        runBlocking {
            val c = ApiClient.api.getCaptcha()
            // Binding answers a captcha through the API. Requesting the bind URL with as=acc links
            // acc to this user, and reading responseCode sends the request.
            val url = ApiClient.api.aggBind(AggBindIn("github", c.token, captchaAnswer(c.question))).bindUrl
            (URL("$url&as=$acc").openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }.responseCode
        }
        // Logs out, so the aggregated login below has to find the bound user by itself.
        RalmevioApp.store.clear()
        RalmevioApp.syncLoginState()

        deliver(aggBrowserStep("GitHub", acc))
        waitLoggedIn()
        assertTrue(RalmevioApp.store.currentUserJson!!.contains(name))
    }
}

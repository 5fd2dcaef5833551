/*
 * Exercises the security screen. Password and username changes are confirmed by logging in through
 * the API with the new credentials. The email change goes through a captcha and a code the stub
 * server records. QQ binding is completed by reading the browser redirect and handing its callback
 * URI to AggAuthActivity. Each test starts from a fresh user whose password it types as secret123.
 */
package com.ralmevio.community.ui.mine

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollTo
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.ui.auth.AggAuthActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.LoginIn
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.solveCaptcha
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.testing.SNACKBAR_WAIT_MS
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityScreenTest {
    @get:Rule val compose = AppComposeRule()

    /**
     * Finds an editable node whose text matches the label; each dialog field is addressed this
     * way.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test fun changePasswordThenLoginWithIt() {
        val name = TestBackend.loginNewUser("sec")
        compose.openRoute("security")
        compose.onNodeWithText("修改密码").performClick()
        field("原密码").performTextInput("secret123")
        field("新密码（至少 6 位）").performTextInput("newpass99")
        field("确认新密码").performTextInput("newpass99")
        compose.onNodeWithText("确定").performClick()
        // The dialog closing, seen as its confirm field disappearing, marks the change as done.
        compose.waitUntil(SNACKBAR_WAIT_MS) { compose.onAllNodes(hasText("确认新密码")).fetchSemanticsNodes().isEmpty() }
        // No assertion follows; the test passes only if this login with the new password returns
        // without throwing.
        runBlocking { ApiClient.api.login(LoginIn(name, "newpass99")) }
    }

    @Test fun changeUsername() {
        TestBackend.loginNewUser("ren")
        // The nanoTime suffix, kept below 100000, varies the name from run to run.
        val newName = "renamed_${System.nanoTime() % 100000}"
        compose.openRoute("security")
        compose.onNodeWithText("修改用户名").performClick()
        field("新用户名").performTextInput(newName)
        field("登录密码").performTextInput("secret123")
        compose.onNodeWithText("确定").performClick()
        compose.waitText("当前：$newName")
        runBlocking { ApiClient.api.login(LoginIn(newName, "secret123")) }
    }

    @Test fun changeEmailWithCaptchaAndCode() {
        TestBackend.loginNewUser("mail")
        val email = "m${System.nanoTime() % 100000}@example.com"
        compose.openRoute("security")
        compose.onNodeWithText("补填邮箱").performClick()
        field("新邮箱").performTextInput(email)
        compose.onNodeWithText("获取验证码").performClick()
        compose.solveCaptcha()
        // While the captcha dialog is open there are several 确定 nodes; the last one in the tree is
        // clicked.
        compose.onAllNodesWithText("确定").onLast().performClick()
        // The stub server records the code it sends to the address, and the test types that code
        // back in.
        compose.waitUntil(10000) { TestBackend.server.lastCode(email) != null }
        field("验证码").performTextInput(TestBackend.server.lastCode(email)!!)
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(10000) { runBlocking { ApiClient.api.me() }.email == email }
    }

    @Test fun bindAndUnbindQqThroughAgg() {
        val name = TestBackend.loginNewUser("agg")
        compose.openRoute("security")
        // Exactly two bind buttons must be present. The first one is used and asserted below as
        // the qq binding.
        compose.waitUntil(10000) { compose.onAllNodesWithText("绑定").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("绑定").onFirst().performScrollTo().performClick()
        compose.solveCaptcha()
        compose.onNodeWithText("确定").performClick()
        // 浏览器打开 bind_url，替身授权后 302 回 ralmevio://agg?...，由 AggAuthActivity 接收
        var view: Intent? = null
        compose.waitUntil(10000) { view = shadowOf(RalmevioApp.instance).nextStartedActivity; view?.action == Intent.ACTION_VIEW }
        // Redirects are not followed, so the Location header holding the app's callback URI can be
        // read.
        val conn = URL(view!!.dataString).openConnection() as HttpURLConnection
        conn.instanceFollowRedirects = false
        val back = conn.getHeaderField("Location")
        // The activity is created with a view intent for that URI, the way a deep link would
        // deliver it.
        Robolectric.buildActivity(AggAuthActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(back))).create()
        // 「绑定成功」提示（虚拟时钟）走完后才刷新绑定状态
        compose.waitText("已绑定", substring = true, timeoutMs = SNACKBAR_WAIT_MS)
        // The server record must now hold a qq entry in its bind map.
        assertTrue(TestBackend.server.userByName(name)!!.aggBinds.containsKey("qq"))

        // Unbinding needs the account password, and afterwards the server's bind map must be
        // empty.
        compose.onNodeWithText("解绑").performScrollTo().performClick()
        field("登录密码").performTextInput("secret123")
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(10000) { TestBackend.server.userByName(name)!!.aggBinds.isEmpty() }
    }
}

package com.ralmevio.community.ui.mine

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.LoginIn
import com.ralmevio.community.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityScreenTest {
    @get:Rule val compose = createComposeRule()

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test fun changePasswordThenLoginWithIt() {
        val name = TestBackend.loginNewUser("sec")
        compose.hostMine("security")
        compose.onNodeWithText("修改密码").performClick()
        field("原密码").performTextInput("secret123")
        field("新密码（至少 6 位）").performTextInput("newpass99")
        field("确认新密码").performTextInput("newpass99")
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(10000) { compose.onAllNodes(hasText("确认新密码")).fetchSemanticsNodes().isEmpty() }
        runBlocking { ApiClient.api.login(LoginIn(name, "newpass99")) }
    }

    @Test fun changeUsername() {
        TestBackend.loginNewUser("ren")
        val newName = "renamed_${System.nanoTime() % 100000}"
        compose.hostMine("security")
        compose.onNodeWithText("修改用户名").performClick()
        field("新用户名").performTextInput(newName)
        field("登录密码").performTextInput("secret123")
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(10000) { compose.onAllNodes(hasText("当前：$newName")).fetchSemanticsNodes().isNotEmpty() }
        runBlocking { ApiClient.api.login(LoginIn(newName, "secret123")) }
    }
}

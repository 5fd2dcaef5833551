package com.ralmevio.community.ui.mine

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.Gson
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountsScreenTest {
    @get:Rule val compose = createComposeRule()

    /** 账号列表条目：与第三方登录保存时同一形状 {id, username, nickname, avatar, token} */
    private fun entry(): Map<String, String> {
        val u = Gson().fromJson(RalmevioApp.store.currentUserJson, UserOut::class.java)
        return mapOf("id" to u.id.toString(), "username" to u.username, "nickname" to u.nickname, "avatar" to u.avatar, "token" to RalmevioApp.store.token!!)
    }

    @Test fun switchToSavedAccount() {
        val first = TestBackend.loginNewUser("acA")
        val a = entry()
        TestBackend.loginNewUser("acB")
        RalmevioApp.store.accountListJson = Gson().toJson(listOf(entry(), a))
        val route = compose.hostMine("accounts")
        compose.onNodeWithText("@$first").assertExists()
        compose.onNodeWithText("@$first").performClick()
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(5000) { route() == "square" }
        assertEquals(a["token"], RalmevioApp.store.token)
    }

    @Test fun loginAnotherAccountLogsOut() {
        TestBackend.loginNewUser("acC")
        RalmevioApp.syncLoginState()
        compose.hostMine("accounts")
        compose.onNodeWithText("登录其它账号").performClick()
        compose.waitForIdle()
        assertFalse(RalmevioApp.loginState.value)
    }
}

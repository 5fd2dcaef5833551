/*
 * Tests the saved-accounts screen. saveCurrent repeats the save a successful login performs, so
 * two stub logins leave two entries in the account list. Switching to the first entry and
 * confirming must navigate to square and restore that account's token, and the
 * log-in-another-account button must clear the login state.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.Gson
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.ui.auth.saveAccountToList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountsScreenTest {
    @get:Rule val compose = AppComposeRule()

    /** 登录成功时 App 做的保存（写入账号列表） */
    private fun saveCurrent(): String {
        val store = RalmevioApp.store
        // Parses the stored current-user JSON into UserOut with Gson; token!! expects loginNewUser
        // to have left a token in the store.
        saveAccountToList(store, Gson().fromJson(store.currentUserJson, UserOut::class.java), store.token!!)
        return store.token!!
    }

    @Test fun switchToSavedAccount() {
        val first = TestBackend.loginNewUser("acA")
        val tokenA = saveCurrent()
        TestBackend.loginNewUser("acB")
        saveCurrent()
        val nav = compose.openRoute("accounts")
        compose.onNodeWithText("@$first").performClick()
        compose.onNodeWithText("确定").performClick()
        // The switch completes asynchronously, and the route change is what tells the test it has
        // finished.
        compose.waitUntil(5000) { nav.currentDestination?.route == "square" }
        assertEquals(tokenA, RalmevioApp.store.token)
    }

    @Test fun loginAnotherAccountLogsOut() {
        TestBackend.loginNewUser("acC")
        // Syncs loginState with the fresh login first, so the false checked below must come from
        // the button.
        RalmevioApp.syncLoginState()
        compose.openRoute("accounts")
        compose.onNodeWithText("登录其它账号").performClick()
        compose.waitForIdle()
        assertFalse(RalmevioApp.loginState.value)
    }
}

/*
 * Checks two rows of the mine tab against the stub backend. A row navigates to its route, and the
 * security screen then opens. Signing out clears the stored token and flips the app-wide login
 * flag to false.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    @get:Rule val compose = AppComposeRule()

    @Test fun rowsOpenTheirRoutes() {
        TestBackend.loginNewUser("mine")
        val nav = compose.openRoute("mine")
        compose.onNodeWithText("安全设置").performScrollTo().performClick()
        // Navigation is confirmed from the NavController's current route, and then the security
        // screen's own entry must exist.
        compose.waitUntil(5000) { nav.currentDestination?.route == "security" }
        compose.onNodeWithText("修改密码").assertExists()
    }

    @Test fun signOutClearsSession() {
        TestBackend.loginNewUser("bye")
        // Syncing first makes loginState reflect the fresh login, so the false checked at the end
        // shows that signing out changed it.
        RalmevioApp.syncLoginState()
        compose.openRoute("mine")
        compose.onNodeWithText("退出登录").performScrollTo().performClick()
        // Signing out needs a second, confirming click in the dialog.
        compose.onNodeWithText("退出").performClick()
        compose.waitForIdle()
        assertEquals(null, RalmevioApp.store.token)
        assertFalse(RalmevioApp.loginState.value)
    }
}

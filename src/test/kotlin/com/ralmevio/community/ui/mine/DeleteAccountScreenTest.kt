/*
 * Walks the account-deletion flow. confirmDeletion logs in a new stub user, opens the route, types
 * the password into the single text field, ticks the first toggle, scrolls to and clicks the apply
 * button, then clicks continue in the confirmation. One test waits for logout and checks that the
 * old credentials no longer log in. The other pops the back stack while the submitted notice is
 * showing and still expects logout, so logout must not depend on the screen staying open.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.LoginIn
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.testing.SNACKBAR_WAIT_MS
import com.ralmevio.community.testing.waitText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeleteAccountScreenTest {
    @get:Rule val compose = AppComposeRule()

    /** Logs in a new user and confirms the deletion on the screen; returns the name and the nav. */
    private fun confirmDeletion(): Pair<String, NavController> {
        val name = TestBackend.loginNewUser("del")
        RalmevioApp.syncLoginState()
        val nav = compose.openRoute("delete_account")
        // onNode fails if more than one node has a text action, so the screen must have exactly
        // one input.
        compose.onNode(hasSetTextAction()).performTextInput("secret123")
        compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
        compose.onNodeWithText("申请注销").performScrollTo().performClick()
        compose.onNodeWithText("继续注销").performClick()
        return name to nav
    }

    @Test fun deleteWithPasswordAndConsentLogsOut() {
        val (name) = confirmDeletion()
        compose.waitUntil(SNACKBAR_WAIT_MS) { !RalmevioApp.loginState.value }
        // A login with the deleted user's name and password must come back as ApiResult.Err.
        val r = runBlocking { safeCall { ApiClient.api.login(LoginIn(name, "secret123")) } }
        assertTrue(r is ApiResult.Err)
    }

    @Test fun leavingWhileTheNoticeShowsStillLogsOut() {
        val (_, nav) = confirmDeletion()
        compose.waitText("注销申请已提交", substring = true)
        // The back-stack change is made on the UI thread through the rule.
        compose.runOnUiThread { nav.popBackStack() }
        compose.waitUntil(5_000) { !RalmevioApp.loginState.value }
    }
}

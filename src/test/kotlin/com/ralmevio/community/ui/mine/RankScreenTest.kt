/*
 * Checks that the leaderboard opens a user's page. One user is created and calls sign, then a
 * second user logs in, opens the rank route, taps the first user's name and must land on that
 * user's page.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RankScreenTest {
    @get:Rule val compose = AppComposeRule()

    @Test fun leaderboardOpensUser() {
        val other = TestBackend.loginNewUser("rk")
        // The first user's id is read while that user is still logged in, before the second login
        // replaces the session.
        val otherId = runBlocking { ApiClient.api.sign(); ApiClient.api.me().id }
        TestBackend.loginNewUser("rkme")
        val nav = compose.openRoute("rank")
        compose.waitText(other)
        compose.onNodeWithText(other).performClick()
        compose.waitUntil(5000) { nav.currentDestination?.route == "user/{id}" }
        // The user route passes the id as an Int argument, which must equal the first user's id.
        assertEquals(otherId, nav.currentBackStackEntry?.arguments?.getInt("id"))
    }
}

/*
 * Seeds one moment and one channel over the API, both named with the prefix the test searches for.
 * It then opens the search route, runs a single query and switches between the posts and channels
 * tabs. Tapping a result must land on the channel page or the moment detail, which is checked
 * through the NavController's destination and arguments.
 */
package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ChannelCreateIn
import com.ralmevio.community.data.MomentCreateIn
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 搜索（路由 search）：帖子与频道两个页签，点结果进对应页面。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    @get:Rule val compose = AppComposeRule()

    @Test fun searchesMomentsAndChannels() {
        TestBackend.loginNewUser("search")
        // The last argument is the channel id, as SquareFeedTest passes ch.id there; 0 posts to
        // the square.
        val m = runBlocking { ApiClient.api.createMoment(MomentCreateIn("庚子帖", "找得到", emptyList(), emptyList(), 0)) }
        val ch = runBlocking { ApiClient.api.createChannel(ChannelCreateIn("庚子频道", "简介")) }
        val nav = compose.openRoute("search")
        compose.onNode(hasSetTextAction()).performTextInput("庚子")
        // The search text may sit on more than one node, so the clickable one is chosen.
        compose.onNode(hasText("搜索") and hasClickAction()).performClick()
        compose.waitUntilAtLeastOneExists(hasText("庚子帖"), 10_000)
        compose.onNodeWithText("频道").performClick()
        compose.waitUntilAtLeastOneExists(hasText("庚子频道"), 10_000)
        compose.onNodeWithText("庚子频道").performClick()
        // The channel route stores its id as an Int argument.
        compose.waitUntil(10_000) { nav.currentBackStackEntry?.arguments?.getInt("id") == ch.id }
        // The NavController is driven on the UI thread.
        compose.runOnUiThread { nav.popBackStack() }
        compose.onNodeWithText("帖子").performClick()
        compose.waitUntilAtLeastOneExists(hasText("庚子帖"), 10_000)
        compose.onNodeWithText("庚子帖").performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "detail/{id}" }
        // The detail route keeps its id as a String, unlike the channel route, so the id is
        // compared as text.
        assert(nav.currentBackStackEntry?.arguments?.getString("id") == m.id.toString())
    }
}

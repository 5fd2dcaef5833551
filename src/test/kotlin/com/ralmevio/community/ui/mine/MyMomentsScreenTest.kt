/*
 * Checks the user's own posts list and liked posts list against the stub server. Posts are created
 * through the API client and the screen is opened by route. Each UI action is then confirmed by
 * polling the API until the server state matches. The test covers liking, opening the detail
 * route, deleting, and unliking from the likes list.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.MomentCreateIn
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyMomentsScreenTest {
    @get:Rule val compose = AppComposeRule()

    /**
     * Creates a post as the logged-in user and returns its server id.
     */
    private fun post(text: String) = runBlocking { ApiClient.api.createMoment(MomentCreateIn(content = text)).id }

    @Test fun myPostsLikeDeleteOpen() {
        TestBackend.loginNewUser("mym")
        val id = post("我的第一帖")
        val nav = compose.openRoute("my_moments")
        compose.waitText("我的第一帖")
        // The first node reading 0 is clicked to like the post. The test then waits until the
        // server reports the single post as liked and the count shows 1.
        compose.onAllNodesWithText("0").onFirst().performClick()
        compose.waitUntil(10000) { runBlocking { ApiClient.api.myMoments() }.single().liked }
        compose.waitText("1")

        compose.onNodeWithText("我的第一帖").performClick()
        compose.waitUntil(5000) { nav.currentDestination?.route == "detail/{id}" }
        // The detail route carries the post id as a string argument, so the id is compared as
        // text.
        assertEquals(id.toString(), nav.currentBackStackEntry?.arguments?.getString("id"))
        compose.runOnUiThread { nav.popBackStack() }

        compose.waitText("我的第一帖")
        // The first node with the button role is clicked, and 删除 is then offered. Success means an
        // empty list on the server and the empty-state text on screen.
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).onFirst().performClick()
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(10000) { runBlocking { ApiClient.api.myMoments() }.isEmpty() }
        compose.waitText("还没有发布帖子")
    }

    @Test fun myLikesListsLikedPost() {
        TestBackend.loginNewUser("myl")
        val id = post("别人的帖子")
        // The like is set through the API, so the liked list has one entry on opening. Clicking
        // its count of 1 removes the like, and the server's liked list becomes empty.
        runBlocking { ApiClient.api.likeMoment(id) }
        compose.openRoute("my_likes")
        compose.waitText("别人的帖子")
        compose.onNodeWithText("1").performClick()
        compose.waitUntil(10000) { runBlocking { ApiClient.api.likedMoments() }.isEmpty() }
        assertTrue(compose.onAllNodes(hasText("0")).fetchSemanticsNodes().isNotEmpty())
    }
}

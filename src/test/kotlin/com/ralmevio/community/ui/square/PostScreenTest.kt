/*
 * Drives the post composer screen under Robolectric against the in-process test backend. Each test
 * logs in a fresh user, opens the route through the rule, fills text fields by their position and
 * presses the publish button. The outcome is then checked on the server through
 * ApiClient.api.myMoments, or on the NavController that openRoute returns. Picked files are fed in
 * with returnPickedImage after a picker button is tapped.
 */
package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertHasNoClickAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.testing.returnPickedImage
import com.ralmevio.community.testing.waitText
import kotlinx.coroutines.runBlocking
import java.time.LocalDateTime
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 发帖（路由 post?channelId=）：发布后回到广场并刷新；图片各自上传、非会员不能加视频；服务器拒绝时提示错误。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PostScreenTest {
    /**
     * openRoute on this rule returns the NavController that the tests query for the current route.
     */
    @get:Rule val compose = AppComposeRule()

    @Test fun publishesPostAndFeedRefreshes() {
        TestBackend.loginNewUser("post")
        // Read before posting, so the later check only needs the counter to have grown; any number
        // of increments passes.
        val dirtyBefore = RalmevioApp.momentsDirty.value
        val nav = compose.openRoute("post")
        // Text fields are picked by position: index 0 is the title and index 1 the body, so
        // reordering the fields on screen changes what each test types.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("发帖标题丙")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("发帖正文丙")
        compose.onNodeWithText("发布到【广场】").performClick()
        // Publishing should navigate back to square. Calling waitForIdle inside the condition lets
        // pending recomposition and navigation settle before each route check, for up to 15
        // seconds.
        compose.waitUntil(15_000) { compose.waitForIdle(); nav.currentDestination?.route == "square" }
        // single() also fails if the fresh user has more or fewer than one moment.
        assertEquals("发帖标题丙", runBlocking { ApiClient.api.myMoments() }.single().title)
        assertTrue(RalmevioApp.momentsDirty.value > dirtyBefore)
        compose.waitUntilAtLeastOneExists(hasText("发帖标题丙"), 10_000)
    }

    /** 普通用户：图片最多 3 张，各自传到图片接口，随帖发出；视频按钮不可点。 */
    @Test fun postsThreeImagesNoVideoForNonVip() {
        TestBackend.loginNewUser("img")
        compose.openRoute("post")
        // A user without membership sees the video button, but it has no click action.
        compose.onNodeWithText("视频（会员）").assertHasNoClickAction()
        for (i in 0 until 3) {
            // The label counts picks. At i = 0 the button reads 0/3, a file is returned and the
            // test waits for 1/3, so each pick finishes before the next one starts.
            compose.onNodeWithText("图片 $i/3").performClick()
            returnPickedImage("p$i.jpg")
            compose.waitText("图片 ${i + 1}/3")
        }
        // Once three images are picked the button is no longer clickable, which enforces the cap
        // of three.
        compose.onNodeWithText("图片 3/3").assertHasNoClickAction()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("三图")
        compose.onNodeWithText("发布到【广场】").performClick()
        // No navigation is checked here, so the server is polled until the moment exists.
        compose.waitUntil(15_000) { runBlocking { ApiClient.api.myMoments() }.isNotEmpty() }
        val images = runBlocking { ApiClient.api.myMoments() }.single().images
        assertEquals(3, images.size)
        // Every stored path sits under the image upload prefix, which shows that each picture went
        // through the image endpoint.
        assertTrue(images.all { it.startsWith("/uploads/images/") })
    }

    /** 会员：视频可加（2 个），传到视频接口，随帖发出。 */
    @Test fun vipPostsVideo() {
        val name = TestBackend.loginNewUser("vid")
        // Setting vipUntil one day past the current UTC time, on the server's own user record,
        // makes this fresh user a member without a purchase; it is done before the screen opens.
        TestBackend.server.userByName(name)!!.vipUntil = LocalDateTime.now(ZoneOffset.UTC).plusDays(1)
        compose.openRoute("post")
        // The member label with the 0/2 count is waited for before the button is clicked.
        compose.waitText("视频 0/2")
        compose.onNodeWithText("视频 0/2").performClick()
        // returnPickedImage returns whatever file name it is given; here it is a video.
        returnPickedImage("v.mp4")
        compose.waitText("视频 1/2")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("视频帖")
        compose.onNodeWithText("发布到【广场】").performClick()
        compose.waitUntil(15_000) { runBlocking { ApiClient.api.myMoments() }.isNotEmpty() }
        val videos = runBlocking { ApiClient.api.myMoments() }.single().videos
        // The single video path must lie under the video upload prefix.
        assertTrue(videos.single().startsWith("/uploads/videos/"))
    }

    @Test fun showsServerError() {
        TestBackend.loginNewUser("posterr")
        // Channel 99999 is expected not to exist. With a channelId in the route, the publish
        // button names the channel instead of the square.
        val nav = compose.openRoute("post?channelId=99999")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("无处可发")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("正文")
        compose.onNodeWithText("发布到【频道】").performClick()
        // The refusal message must appear on screen.
        compose.waitUntilAtLeastOneExists(hasText("频道不存在"), 10_000)
        // The route is still the composer's pattern, so a failed publish does not navigate away.
        assertEquals("post?channelId={channelId}", nav.currentDestination?.route)
    }
}

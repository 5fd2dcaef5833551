/*
 * UI tests for the square feed. Each test logs in a fresh user and seeds moments, channels, tools
 * or apps, either through ApiClient.api or by editing TestBackend.server tables directly. It then
 * opens the square route and drives the screen with semantics matchers. Results are checked on the
 * server (likes, reports, uploaded tools) or on the NavController returned by openRoute, whose
 * route and arguments show which page a tap opened. Tests marked TALL need room to show posts
 * below the ads and strips; the rest keep the default screen.
 */
package com.ralmevio.community.ui.square

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ChannelCreateIn
import com.ralmevio.community.data.MomentCreateIn
import com.ralmevio.community.ui.appstore.approvedApp
import com.ralmevio.community.data.ToolCreateIn
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.returnPickedImage
import com.ralmevio.community.testing.SNACKBAR_WAIT_MS
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 广场信息流（路由 square，经 MainActivity 打开）。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
// 带 w/h 限定符时，含输入框的弹窗在 Robolectric 里不会空闲（robolectric#8460），弹窗用例用默认屏幕。
@Config(sdk = [35])
class SquareFeedTest {
    /**
     * openRoute on this rule returns the NavController used for every route assertion.
     */
    @get:Rule val compose = AppComposeRule()

    /** 广场的帖子列表（竖向可滚动的那个） */
    private fun feedList() = compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    /** 置顶公告、点赞与取消赞写到服务器、点帖子进详情、写帖按钮。 */
    @Config(qualifiers = TALL)
    @Test fun feedListsLikesAndOpensDetail() {
        TestBackend.loginNewUser("feed")
        // The new moment has no likes, so its heart counter reads 0.
        val m = runBlocking { ApiClient.api.createMoment(MomentCreateIn("广场标题甲", "广场正文甲", emptyList(), emptyList(), 0)) }
        val nav = compose.openRoute("square")
        compose.waitUntilAtLeastOneExists(hasText("广场标题甲"), 10_000)
        // The pinned announcement title is waited for on its own before it is tapped.
        compose.waitUntilAtLeastOneExists(hasText("欢迎来到社区"), 10_000)
        compose.onNodeWithText("欢迎来到社区").performClick()
        // The announcement body is the test backend's seeded content.
        compose.waitUntilAtLeastOneExists(hasText("这是本地替身服务器上的公告。"), 10_000)
        // Dismisses the dialog so that later taps reach the feed.
        compose.onNodeWithText("知道了").performClick()
        // 点赞：心形后面的计数从 0 变 1，服务器也记为已赞
        compose.onAllNodesWithText("0", useUnmergedTree = true)[0].performClick()
        // The like must reach the server: momentDetail is polled until liked turns true.
        compose.waitUntil(10_000) { runBlocking { ApiClient.api.momentDetail(m.id).liked } }
        // 服务器先记下，回包到了页面才显示 1
        compose.waitUntil(10_000) { compose.onAllNodesWithText("1", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        // Tapping the counter again unlikes the moment, and the server must then report liked as
        // false.
        compose.onAllNodesWithText("1", useUnmergedTree = true)[0].performClick()
        compose.waitUntil(10_000) { !runBlocking { ApiClient.api.momentDetail(m.id).liked } }
        compose.onNodeWithText("广场标题甲").performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "detail/{id}" }
        // The detail page shows the comment header with a count of 0 for the new moment.
        compose.waitUntilAtLeastOneExists(hasText("评论 (0)"), 10_000)
        compose.runOnUiThread { nav.popBackStack() }
        // After popping back, the post button is waited for before it is tapped.
        compose.waitUntilAtLeastOneExists(hasContentDescription("发帖"), 10_000)
        compose.onNodeWithContentDescription("发帖").performClick()
        // startsWith is used because the composer route carries an optional channelId part.
        compose.waitUntil(10_000) { nav.currentDestination?.route?.startsWith("post") == true }
    }

    /** 举报（原因 + 说明）送到服务器；删除自己的帖子后列表与服务器都没有它。 */
    @Test fun reportAndDeleteOwnMoment() {
        TestBackend.loginNewUser("rep")
        val m = runBlocking { ApiClient.api.createMoment(MomentCreateIn("要删的帖", "正文", emptyList(), emptyList(), 0)) }
        compose.openRoute("square")
        compose.waitUntilAtLeastOneExists(hasText("社区小工具"), 10_000)
        // 首页数据到齐前列表会重建一次，滚动到帖子成功为止
        compose.waitUntil(10_000) {
            // performScrollToNode throws while the post is not yet in the list. runCatching turns
            // each failure into another try, until a scroll succeeds or 10 seconds pass.
            runCatching { feedList().performScrollToNode(hasText("要删的帖")) }.isSuccess
        }
        // Matches only the more button inside this post's card. The matcher is reused, so it is
        // resolved again against the current tree each time.
        val more = hasContentDescription("更多") and hasAnyAncestor(hasText("要删的帖"))
        compose.onNode(more).performClick()
        compose.onNodeWithText("举报").performClick()
        // The reason and the submit button are fired through their click semantics action
        // directly, not through touch input.
        compose.onNodeWithText("人身攻击").performSemanticsAction(SemanticsActions.OnClick)
        // The report note is the only text field on screen; having a dialog with a text field is
        // why this test keeps the default screen.
        compose.onNode(hasSetTextAction()).performTextInput("说明一下")
        compose.onNodeWithText("提交举报").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(10_000) {
            // A reports row must match on target id, reason and note; rows are read straight from
            // the server table.
            TestBackend.server.table("reports").values.any { it["target_id"] == m.id && it["reason"] == "人身攻击" && it["detail"] == "说明一下" }
        }
        compose.onNode(more).performClick()
        compose.onNodeWithText("删除").performClick()
        // Waits until no node shows the title, meaning the card has left the list.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("要删的帖").fetchSemanticsNodes().isEmpty() }
        // Any failure of the detail call counts, so the moment must be gone from the server.
        assertTrue(runCatching { runBlocking { ApiClient.api.momentDetail(m.id) } }.isFailure)
    }

    /** 下拉刷新：列表到顶后下拉松手，重新拉取，服务器上新发的帖子出现。 */
    @Config(qualifiers = TALL)
    @Test fun pullToRefreshLoadsNewMoments() {
        TestBackend.loginNewUser("pull")
        runBlocking { ApiClient.api.createMoment(MomentCreateIn("下拉前就有", "正文", emptyList(), emptyList(), 0)) }
        compose.openRoute("square")
        // Seeing the first moment shows that the feed has loaded before the second one is created.
        compose.waitUntilAtLeastOneExists(hasText("下拉前就有"), 10_000)
        // This moment is created after the feed loaded, so only a refetch can show it.
        runBlocking { ApiClient.api.createMoment(MomentCreateIn("下拉后才有", "正文", emptyList(), emptyList(), 0)) }
        // The swipe starts 10 pixels below the list's top edge and ends at its bottom over 400 ms,
        // which is a pull while the list is already at the top.
        feedList().performTouchInput { swipeDown(startY = top + 10f, endY = bottom, durationMillis = 400) }
        compose.waitUntilAtLeastOneExists(hasText("下拉后才有"), 10_000)
    }

    /**
     * 长正文先截到 45 字、「查看详情」展开；频道条只看所选频道的帖子；头像进作者主页；
     * 推荐应用进应用详情；顶栏的搜索与通知。
     */
    @Config(qualifiers = TALL)
    @Test fun cardStripsAndTopButtonsOpenTheirPages() {
        // me is the username, used later to look up this user's id on the server.
        val me = TestBackend.loginNewUser("strip")
        val ch = runBlocking { ApiClient.api.createChannel(ChannelCreateIn("庚频道", "简介")) }
        runBlocking {
            // A 50-character body is longer than the 45-character cut on the card.
            ApiClient.api.createMoment(MomentCreateIn("广场里的帖", "长".repeat(50), emptyList(), emptyList(), 0))
            // The second moment goes into the new channel, so the channel filter can tell the two
            // apart.
            ApiClient.api.createMoment(MomentCreateIn("频道里的帖", "内容", emptyList(), emptyList(), ch.id))
        }
        // approvedApp, shared with the app store tests, supplies the recommended app with this
        // name.
        val app = approvedApp("推荐应用丁")
        val nav = compose.openRoute("square")
        compose.waitUntilAtLeastOneExists(hasText("广场里的帖"), 10_000)
        // A 50-character body shows as its first 45 characters followed by the ellipsis character.
        compose.onNodeWithText("长".repeat(45) + "…").assertExists()
        compose.onNodeWithText("查看详情").performClick()
        // After expanding, the node holds all 50 characters.
        compose.onNodeWithText("长".repeat(50)).assertExists()
        compose.onNodeWithText("推荐应用丁").performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "app_detail/{id}" }
        // The app detail route keeps its id as a String argument.
        assertEquals(app.id.toString(), nav.currentBackStackEntry?.arguments?.getString("id"))
        compose.runOnUiThread { nav.popBackStack() }
        compose.waitUntilAtLeastOneExists(hasText("广场里的帖"), 10_000)
        // The first clickable node inside this card is taken as the author's avatar, so placing a
        // clickable element ahead of it would change the target.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasText("广场里的帖"))).onFirst().performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "user/{id}" }
        // The user route's id is an Int and must equal the logged-in user's server id.
        assertEquals(TestBackend.server.userByName(me)!!.id, nav.currentBackStackEntry?.arguments?.getInt("id"))
        compose.runOnUiThread { nav.popBackStack() }
        // 圆点里是频道名的前两个字，可点的是圆点
        compose.waitUntilAtLeastOneExists(hasText("庚频"), 10_000)
        compose.onNodeWithText("庚频").performClick()
        compose.waitUntil(10_000) {
            // Both conditions must hold at once: the channel post is shown and the square post is
            // filtered out.
            compose.onAllNodesWithText("频道里的帖").fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithText("广场里的帖").fetchSemanticsNodes().isEmpty()
        }
        // 选中的频道 App 里会记住：点回「全部」
        compose.onAllNodes(hasText("全部") and hasClickAction()).onFirst().performClick()
        compose.waitUntilAtLeastOneExists(hasText("广场里的帖"), 10_000)
        // The top bar's search and notifications buttons are found by content description.
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "search" }
        compose.runOnUiThread { nav.popBackStack() }
        // The notifications button is waited for after popping back from search.
        compose.waitUntilAtLeastOneExists(hasContentDescription("通知"), 10_000)
        compose.onNodeWithContentDescription("通知").performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "notifications" }
    }

    /** 翻页：滑到底加载下一页（每页 20 条），最后一页后显示没有更多。 */
    @Test fun loadsNextPageAtTheEnd() {
        TestBackend.loginNewUser("page")
        // 21 moments are one more than a page of 20, so showing all of them takes a second page
        // load.
        runBlocking { repeat(21) { ApiClient.api.createMoment(MomentCreateIn("第${it}帖", "正文", emptyList(), emptyList(), 0)) } }
        compose.openRoute("square")
        // Retries scrolling until the first-created moment is reachable; runCatching absorbs the
        // failures while pages are still loading.
        compose.waitUntil(15_000) { runCatching { feedList().performScrollToNode(hasText("第0帖")) }.isSuccess }
        // substring = true, so the end-of-list text may carry more than this phrase.
        compose.waitUntil(10_000) { runCatching { feedList().performScrollToNode(hasText("没有更多帖子啦", substring = true)) }.isSuccess }
    }

    /** 广告轮播点开它的链接。 */
    @Config(qualifiers = TALL)
    @Test fun adCarouselOpensItsLink() {
        TestBackend.loginNewUser("ad")
        // Every ad row on the server is edited in place, so the carousel opens a known link.
        TestBackend.server.table("ads").values.forEach { it["link"] = "https://example.com/ad" }
        // 广告卡片插在首条帖子之上，先有一条帖子
        runBlocking { ApiClient.api.createMoment(MomentCreateIn("先有的帖", "正文", emptyList(), emptyList(), 0)) }
        compose.openRoute("square")
        // The carousel item is found by its content description.
        compose.waitUntilAtLeastOneExists(hasContentDescription("社区活动"), 10_000)
        compose.onNodeWithContentDescription("社区活动").performClick()
        // Robolectric's shadow of the application records started activities; the next one is the
        // intent sent by the tap.
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The intent must be a view action on the ad's link.
        assertEquals("https://example.com/ad", started.dataString)
    }

    /** 推荐工具条：点工具打开它的网页（tool_use/{id}）。 */
    @Config(qualifiers = TALL)
    @Test fun recommendedToolOpensToolPage() {
        TestBackend.loginNewUser("tool")
        // The tool is created through the API with a name and url, and the recommended strip must
        // show it.
        val t = runBlocking { ApiClient.api.createTool(ToolCreateIn(name = "压缩小工具", url = "https://example.com/zip")) }
        val nav = compose.openRoute("square")
        compose.waitUntilAtLeastOneExists(hasText("压缩小工具"), 10_000)
        compose.onNodeWithText("压缩小工具").performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "tool_use/{id}" }
        // tool_use keeps its id as an Int argument, which must match the created tool.
        assertEquals(t.id, nav.currentBackStackEntry?.arguments?.getInt("id"))
        // The tool page shows its open-externally button and the tool name.
        compose.waitUntilAtLeastOneExists(hasContentDescription("外部打开"), 10_000)
        compose.waitUntil(10_000) { compose.onAllNodesWithText("压缩小工具").fetchSemanticsNodes().isNotEmpty() }
    }

    /** 工具不存在时工具页说明加载失败，而不是一直转圈的空白页。 */
    @Test fun missingToolPageSaysLoadFailed() {
        TestBackend.loginNewUser("tool")
        // Tool 99999 is expected not to exist, so the page must end on the failure text.
        compose.openRoute("tool_use/99999")
        compose.waitText("加载失败，请稍后重试")
    }

    /** 「工具」入口卡片进上传页：封面传到封面接口，名称限 30 字，网址必须 http 开头，提交后等待审核。 */
    @Config(qualifiers = TALL)
    @Test fun uploadToolFromEntryCard() {
        TestBackend.loginNewUser("up")
        val nav = compose.openRoute("square")
        compose.waitUntilAtLeastOneExists(hasText("社区小工具"), 10_000)
        // The tools entry card opens the upload page, whose route is tools_manage.
        compose.onNodeWithText("社区小工具").performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "tools_manage" }
        compose.onNodeWithContentDescription("封面").performClick()
        returnPickedImage("cover.jpg")
        // The cover upload is confirmed by a stored file under the tool cover prefix before the
        // form is filled.
        compose.waitUntil(10_000) { TestBackend.server.files.keys.any { it.startsWith("/uploads/tools/") } }
        val fields = compose.onAllNodes(hasSetTextAction())
        // 40 characters are typed but the stored name must be exactly 30, so the extra 10 are
        // dropped before saving.
        fields[0].performTextInput("名".repeat(40))
        fields[1].performTextInput("一句话简介")
        // An address that does not start with http is rejected with the message waited for below.
        fields[2].performTextInput("ftp://x")
        compose.onNodeWithText("提交审核").performClick()
        compose.waitUntilAtLeastOneExists(hasText("网址需以 http:// 或 https:// 开头"), 10_000)
        // Replacement rather than input, because input would append to the rejected address.
        compose.onAllNodes(hasSetTextAction())[2].performTextReplacement("https://example.com/t")
        compose.onNodeWithText("提交审核").performClick()
        // The tools row must hold the 30-character name, the new address and a cover under the
        // tool prefix; the cast expects the cover to be a String.
        compose.waitUntil(10_000) { TestBackend.server.table("tools").values.any { it["name"] == "名".repeat(30) && it["url"] == "https://example.com/t" && (it["cover"] as String).startsWith("/uploads/tools/") } }
        // Waits up to SNACKBAR_WAIT_MS for the screen to return to square after submitting.
        compose.waitUntil(SNACKBAR_WAIT_MS) { nav.currentDestination?.route == "square" }
    }
}

/** 高屏：列表首屏放得下广告、入口与推荐条之后的帖子 */
internal const val TALL = "w411dp-h1400dp"

/*
 * Opens the about and support routes in the full app through AppComposeRule after logging in a
 * fresh stub user, waits for content by text, then clicks. The about test reads the started intent
 * from the application shadow and expects ACTION_VIEW. The support test only clicks the first
 * pinned FAQ and idles, so it passes as long as nothing throws.
 */
package com.ralmevio.community.ui.mine

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutSupportTest {
    @get:Rule val compose = AppComposeRule()

    @Test fun aboutChecksVersionAndOpensDownloadPage() {
        TestBackend.loginNewUser("about")
        compose.openRoute("about")
        compose.waitText("下载页")
        compose.onNodeWithText("已是最新版本").assertExists()
        compose.onNodeWithText("检查更新").performClick()
        compose.onNodeWithText("下载页").performClick()
        val started = shadowOf(RalmevioApp.instance).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
    }

    @Test fun supportListsFaqsAndExpandsOne() {
        TestBackend.loginNewUser("faq")
        compose.openRoute("support")
        compose.waitText("常见问题")
        // onAllNodes with onFirst keeps the lookup from failing when more than one node has that
        // text.
        compose.onAllNodes(hasText("置顶")).onFirst().performClick()
        compose.waitForIdle()
    }
}

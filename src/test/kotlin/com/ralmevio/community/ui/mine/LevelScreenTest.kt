/*
 * Opens the level route for a new user, waits for the invite-code line, signs in for the day with
 * the button, then copies the invite code. The sign-in is checked on the server through
 * tasks().signedToday. The copy is checked through the first item of the system clipboard.
 */
package com.ralmevio.community.ui.mine

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.testing.SNACKBAR_WAIT_MS
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelScreenTest {
    @get:Rule val compose = AppComposeRule()

    @Test fun signInAndCopyInviteCode() {
        TestBackend.loginNewUser("lv")
        compose.openRoute("level")
        compose.waitText("邀请码：")
        compose.onNodeWithText("📅 每日签到").performScrollTo().performClick()
        compose.waitText("✅ 已签到", timeoutMs = SNACKBAR_WAIT_MS)   // 签到提示关闭后才重新加载
        assertTrue(runBlocking { ApiClient.api.tasks() }.signedToday)

        compose.onNodeWithText("复制").performClick()
        val clip = RalmevioApp.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // primaryClip!! fails if nothing was copied, and the copied text must start with RV.
        assertTrue(clip.primaryClip!!.getItemAt(0).text.startsWith("RV"))
    }
}

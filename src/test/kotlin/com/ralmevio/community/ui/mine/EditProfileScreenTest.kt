/*
 * Changes the profile through the edit screen and confirms each change by reading the current user
 * back through ApiClient. Both tests first wait until the profile has loaded, shown by a non-blank
 * nickname. The avatar test clicks the avatar node, finds the hosting activity by unwrapping the
 * nav context, and answers the recorded picker request with a file URI. The upload counts as done
 * once the avatar field becomes non-blank.
 */
package com.ralmevio.community.ui.mine

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import com.ralmevio.community.RalmevioApp
import java.io.File
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditProfileScreenTest {
    @get:Rule val compose = AppComposeRule()

    /**
     * A blocking call, so it can be used directly inside waitUntil conditions.
     */
    private fun me() = runBlocking { ApiClient.api.me() }

    @Test fun changeNickname() {
        TestBackend.loginNewUser("prof")
        compose.openRoute("edit_profile")
        // Waits for both the text field and the loaded nickname, so the replacement typed next
        // comes after the loaded data.
        compose.waitUntil(5000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() && me().nickname.isNotBlank() }
        compose.onNode(hasSetTextAction()).performTextReplacement("新昵称")
        compose.onNodeWithText("保存").performClick()
        compose.waitUntil(10000) { me().nickname == "新昵称" }
    }

    @Test fun changeAvatarUploadsPickedImage() {
        TestBackend.loginNewUser("ava")
        val nav = compose.openRoute("edit_profile")
        compose.waitUntil(5000) { me().nickname.isNotBlank() }
        // 点头像 → 系统选图；选中的图片按启动器结果（data = Uri）送回
        compose.onNode(hasClickAction() and !hasSetTextAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)).performClick()
        var ctx = nav.context
        // Unwraps ContextWrapper layers until it reaches the Activity whose shadow recorded the
        // picker request.
        while (ctx !is Activity) ctx = (ctx as ContextWrapper).baseContext
        val shadow = shadowOf(ctx)
        val request = shadow.nextStartedActivityForResult.intent
        // The picked file holds four raw bytes, not an encoded image.
        val img = File(RalmevioApp.context.cacheDir, "pick.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        shadow.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(img)))
        compose.waitUntil(10000) { me().avatar.isNotBlank() }
    }
}

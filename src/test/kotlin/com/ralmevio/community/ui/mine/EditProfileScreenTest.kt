package com.ralmevio.community.ui.mine

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditProfileScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private fun me() = runBlocking { ApiClient.api.me() }

    @Test fun changeNickname() {
        TestBackend.loginNewUser("prof")
        compose.hostMine("edit_profile")
        compose.waitUntil(5000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() && me().nickname.isNotBlank() }
        compose.onNode(hasSetTextAction()).performTextReplacement("新昵称")
        compose.onNodeWithText("保存").performClick()
        compose.waitUntil(10000) { me().nickname == "新昵称" }

    }
}

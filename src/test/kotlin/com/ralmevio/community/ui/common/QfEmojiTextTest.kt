package com.ralmevio.community.ui.common

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QfEmojiTextTest {
    @get:Rule val compose = createComposeRule()

    @Test fun knownLabelsBecomeStickersOthersStayText() {
        compose.setContent { QfEmojiText("hi[微笑]x[abc]") }
        compose.onNodeWithContentDescription("微笑").assertExists()
        compose.onNodeWithText("x[abc]", substring = true).assertExists()
    }
}

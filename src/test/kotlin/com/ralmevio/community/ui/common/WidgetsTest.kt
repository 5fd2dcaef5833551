/*
 * Drives shared Compose widgets and the rich-text converter under Robolectric. Each Compose test
 * renders one widget through the rule, clicks nodes found by their visible text, and checks what
 * the callbacks captured or which node is disabled. The poll tests check the option id passed to
 * onVote, and one of them re-renders with a changed poll through a state holder. The markup test
 * only uses the public toMarkup and fromMarkup pair.
 */
package com.ralmevio.community.ui.common

import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.style.StyleSpan
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmevio.community.data.PollOptionOut
import com.ralmevio.community.data.PollOut
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @get:Rule val compose = createComposeRule()

    @Test fun pollCardVotesForThePickedOption() {
        // Starts at -1, which neither option id uses, so a vote that never fires fails the check.
        var voted = -1
        val poll = PollOut(id = 1, question = "午饭吃啥", options = listOf(PollOptionOut(7, "面"), PollOptionOut(8, "饭")))
        compose.setContent { PollCard(poll, onVote = { voted = it }) }
        compose.onNodeWithText("饭").performClick()
        compose.onNodeWithText("提交投票").performClick()
        // 8 is the id of the second option, so the callback must get the option's id, not its list
        // index 1.
        assertEquals(8, voted)
    }

    @Test fun pollCardOffersTheVoteAgainWhenTheCallerSuppliesAChangedPoll() {
        var votes = 0
        val poll = mutableStateOf(PollOut(id = 1, question = "午饭吃啥", options = listOf(PollOptionOut(7, "面"), PollOptionOut(8, "饭"))))
        compose.setContent { PollCard(poll.value, onVote = { votes++ }) }
        compose.onNodeWithText("饭").performClick()
        compose.onNodeWithText("提交投票").performClick()
        // A copy that differs only in totalVotes recomposes PollCard with a new poll object; the
        // next click counts only if the card accepts a vote again after that.
        poll.value = poll.value.copy(totalVotes = 1)
        compose.onNodeWithText("提交投票").performClick()
        assertEquals(2, votes)
    }

    @Test fun richFormatKeepsLiteralMarkersThroughARoundTrip() {
        // Holds a single and a double asterisk, angle-bracket and square-bracket tags, and a
        // backslash before an asterisk; all must come back as plain text.
        val text = "2*3**4 <u> [color=red] C:\\*"
        val sp = SpannableString(text).apply { setSpan(StyleSpan(Typeface.BOLD), 0, 3, 0) }
        val back = RichFormat.fromMarkup(RichFormat.toMarkup(sp))
        assertEquals(text, back.toString())
        // The bold span over the first three characters must come back at exactly 0 to 3, so
        // escaping the literal markers must not shift span offsets.
        assertEquals(listOf(0 to 3), back.getSpans(0, back.length, StyleSpan::class.java).map { back.getSpanStart(it) to back.getSpanEnd(it) })
    }

    @Test fun commentDialogTakesAtMostThreeImages() {
        val three = List(3) { Uri.parse("content://x/$it") }
        compose.setContent { CommentDialog(onDismiss = {}, onSend = { _, _ -> }, onPickImages = {}, pickedImages = three, onRemoveImage = {}) }
        // With three images already picked, the image button, whose label shows the 3/3 count,
        // must be disabled.
        compose.onNodeWithText("🖼 图片 3/3").assertIsNotEnabled()
    }
}

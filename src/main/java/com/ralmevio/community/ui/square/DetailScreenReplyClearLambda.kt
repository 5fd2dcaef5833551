/*
 * Provides a no-argument callback that cancels the current reply target by writing null through
 * setReplyTo.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.CommentOut

class DetailScreenReplyClearLambda(private val replyToState: MutableState<CommentOut?>) : () -> Unit {
    override fun invoke() {
        setReplyTo(replyToState, null)
    }
}

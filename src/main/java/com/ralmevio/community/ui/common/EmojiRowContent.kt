/*
 * Fills a lazy row with one tappable emoji cell for each entry of COMMENT_EMOJIS, and tapping a
 * cell appends that emoji to the text state passed in.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Appending uses +=, so each tap adds the emoji after any existing text and recomposes whatever
 * reads the state.
 */
private class EmojiRowContent(
    private val text: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // No key is given, so items are keyed by their position in the list.
        lazyRow.items(COMMENT_EMOJIS) { emoji ->
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .clickable { text.value += emoji },
                contentAlignment = Alignment.Center,
            ) {
                // At 21.sp the glyph sits centered in the 34.dp cell, and the clip applied before
                // clickable also bounds the ripple.
                Text(emoji, fontSize = 21.sp)
            }
        }
    }
}

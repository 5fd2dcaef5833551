/*
 * Draws the submit button content: a small white spinner while loading, otherwise the bold label
 * text.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 标签 */
internal class AggProfileSubmitLabel(
    private val loading: Boolean,
) {

    @Composable
    operator fun invoke(buttonScope: RowScope) {
        // loading is fixed when the object is built, so the caller must build a new instance for
        // this to change.
        if (loading) {
            // The spinner replaces the text entirely, so no label shows while loading; it is drawn
            // at 16dp with a 2dp stroke.
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text("完成注册", fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}

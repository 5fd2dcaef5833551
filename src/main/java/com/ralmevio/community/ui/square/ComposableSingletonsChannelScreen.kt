/*
 * Keeps fixed Compose content for a channel screen as single vals built once with the object: a
 * bold title text, a 30 dp list spacer, and submit and cancel labels.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by ChannelScreen
object ComposableSingletonsChannelScreenKt {

  internal val lambda_1: @Composable () -> Unit = {
    Text(text = "频道", fontWeight = FontWeight.Bold)
  }

  internal val lambda_7: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.Companion.height(30.dp))
  }

  /**
   * The RowScope receiver matches Row-scoped slots such as a Button's content, and lambda_9 has
   * the same shape.
   */
  internal val lambda_8: @Composable RowScope.() -> Unit = {
    Text(text = "提交")
  }

  internal val lambda_9: @Composable RowScope.() -> Unit = {
    Text(text = "取消")
  }
}

/*
 * Keeps fixed Compose content for a channel detail screen: a white back arrow, a bold post label
 * with a plus icon, the search hint, icon and button text, and a 24 dp spacer for the end of a
 * list. Each val is built once with the object, so passing it as a slot reuses one lambda
 * instance.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by ChannelDetailScreen
object ChannelDetailScreenSlots {

  internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
  }

  internal val postButtonText: @Composable () -> Unit = {
    Text(
      text = "发帖到本频道",
      fontWeight = FontWeight.Bold
    )
  }

  internal val postButtonIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Add, contentDescription = "发帖")
  }

  internal val searchHint: @Composable () -> Unit = {
    Text(text = "在频道内搜索帖子", fontSize = 13.sp)
  }

  /**
   * contentDescription is null, so accessibility services treat this search icon as decorative and
   * skip it.
   */
  internal val searchIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Search, contentDescription = null)
  }

  internal val searchButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "搜索")
  }

  /**
   * Its LazyItemScope receiver lets it serve directly as the content block of a lazy list item.
   */
  internal val listTailSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.Companion.height(24.dp))
  }
}

/*
 * Holds one shared instance each of several small composable lambdas for the square tab: two
 * toolbar icons, list loading and end markers, a bottom spacer and two button labels. Because they
 * are vals in an object, callers reuse the same lambda objects across recompositions instead of
 * allocating new ones. Three of them wrap bodies held by other objects through
 * composableLambdaInstance, and the rest are plain lambdas.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LoadingBox

// Shared composable lambdas used by the square tab
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$SquareTabKt` {
  /**
   * composableLambdaInstance returns a ComposableLambda, so this cast is unchecked, which the
   * Suppress on the object covers. The integer is its key, and false is its tracked flag.
   */
  internal val `lambda-1`: @Composable () -> Unit =
      composableLambdaInstance(1045630632, false, `ComposableSingletons$SquareTabKt$1`.INSTANCE) as @Composable () -> Unit

  /**
   * The string argument is the icon's content description, which accessibility services read. The
   * tint is fixed to white and does not follow the theme.
   */
  internal val `lambda-2`: @Composable () -> Unit = {
    Icon(Icons.Filled.Notifications, "消息", tint = Color.White)
  }

  internal val `lambda-3`: @Composable () -> Unit = {
    Icon(Icons.Filled.Edit, "发帖", tint = Color.White)
  }

  /**
   * The LazyItemScope receiver lets these be passed directly as item content inside a lazy list.
   */
  internal val `lambda-4`: @Composable LazyItemScope.() -> Unit = {
    LoadingBox()
  }

  internal val `lambda-5`: @Composable LazyItemScope.() -> Unit = {
    EmptyBox("没有更多了")
  }

  internal val `lambda-6`: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(80.dp))
  }

  /**
   * The RowScope receiver matches the content slot of Material3 buttons, so these labels plug
   * straight in.
   */
  internal val `lambda-7`: @Composable RowScope.() -> Unit = {
    Text("提交")
  }

  internal val `lambda-8`: @Composable RowScope.() -> Unit = {
    Text("取消")
  }

  /**
   * The wrapped objects' suffixes do not follow the val names.
   */
  internal val `lambda-9`: @Composable () -> Unit =
      composableLambdaInstance(1546832361, false, `ComposableSingletons$SquareTabKt$10`.INSTANCE) as @Composable () -> Unit

  internal val `lambda-10`: @Composable () -> Unit =
      composableLambdaInstance(-2071141766, false, `ComposableSingletons$SquareTabKt$2`.INSTANCE) as @Composable () -> Unit
}

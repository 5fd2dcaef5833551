/*
 * Holds fixed Compose UI pieces as lambdas stored in three objects, one per screen: white back
 * arrows, a send icon, a bold title, and placeholder and button text. Each lambda is built once,
 * when its object is first used, and every later use shares that same instance.
 */
package com.ralmevio.community.ui.social

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** FollowScreen 的固定 Composable 片段（名字避开编译器生成的 ComposableSingletons 类）。 */
object FollowScreenSingletons {
    internal val lambda_1: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White) }
}

object PmScreenSingletons {
    /**
     * This is a separate copy of the back arrow in FollowScreenSingletons, so editing one leaves
     * the other unchanged.
     */
    internal val lambda_1: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White) }

    // Placeholder of the message input field
    internal val lambda_2: @Composable () -> Unit = { Text("发送消息…", fontSize = 14.sp) }

    /**
     * No tint is set, so this icon takes the surrounding content color rather than white.
     */
    internal val lambda_3: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送") }
}

object UserProfileScreenSingletons {
    /**
     * No font size is set, so the size comes from the enclosing text style.
     */
    internal val title: @Composable () -> Unit = { Text("个人主页", fontWeight = FontWeight.Bold) }

    internal val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White) }

    // Content of the private message button
    internal val messageButtonContent: @Composable RowScope.() -> Unit = { Text("发私信") }
}

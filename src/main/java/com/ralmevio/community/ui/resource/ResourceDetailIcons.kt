/*
 * Top-bar icons of the resource detail page: back, share and report.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** 资源详情顶栏图标 */
internal object ResourceDetailIcons {
    val back: @Composable () -> Unit = { Icon(Icons.Filled.ArrowBack, contentDescription = "返回") }
    val share: @Composable () -> Unit = { Icon(Icons.Filled.Share, contentDescription = "分享") }
    val report: @Composable () -> Unit = { Icon(Icons.Filled.Warning, contentDescription = "举报") }
}

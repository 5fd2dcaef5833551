/*
 * Builds a menu card of three rows (settings, diagnostic log, and about and updates) separated by
 * dividers. Clicking a row navigates the held NavController to that row's own route.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class MineTabMenuCardContent(private val nav: NavController) {
    @Composable
    fun ColumnScope.MenuCard() {
        // Each route string must match a destination in the NavController's graph, because
        // navigate throws on an unknown route.
        MenuRow(
            icon = Icons.Filled.Settings,
            title = "设置",
            onClick = { nav.navigate("settings") },
        )
        Divider()
        MenuRow(
            icon = Icons.Filled.BugReport,
            title = "诊断日志",
            subtitle = "查看 / 导出崩溃日志，便于反馈问题",
            onClick = { nav.navigate("diag_log") },
        )
        Divider()
        MenuRow(
            icon = Icons.Filled.Info,
            title = "关于与更新",
            onClick = { nav.navigate("about") },
            subtitle = "版本 9.3.2"
        )
    }
}

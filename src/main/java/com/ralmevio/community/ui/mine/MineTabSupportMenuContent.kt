/*
 * Renders one support-centre row with a subtitle and no Divider. Tapping it navigates the held
 * NavController to "support", the same route that MineTabSupportNavAction opens.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class MineTabSupportMenuContent(
    private val nav: NavController,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        MenuRow(
            icon = Icons.Filled.SupportAgent,
            title = "客服中心",
            subtitle = "常见问题一键解答",
            onClick = {
                nav.navigate("support")
            },
        )
    }
}

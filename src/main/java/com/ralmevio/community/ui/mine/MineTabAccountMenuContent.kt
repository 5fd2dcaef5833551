/*
 * Builds the account section of the mine tab as an object that can be called like a composable
 * taking a ColumnScope. Calling it emits three MenuRow calls with a Divider between each pair:
 * security, switch account and delete account. Each click navigates the NavController passed to
 * the constructor.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NoAccounts
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.SwitchAccount
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class MineTabAccountMenuContent(
    private val nav: NavController,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        MenuRow(
            icon = Icons.Filled.Security,
            title = "安全设置",
            subtitle = "修改密码 / 用户名 / 邮箱",
            onClick = { nav.navigate("security") },
        )
        Divider()
        MenuRow(
            icon = Icons.Filled.SwitchAccount,
            title = "切换账号",
            subtitle = null,
            onClick = { nav.navigate("accounts") },
        )
        Divider()
        // Only the subtitle says the deletion is permanent; the click itself just navigates to
        // "delete_account" and deletes nothing here.
        MenuRow(
            icon = Icons.Filled.NoAccounts,
            title = "注销账号",
            subtitle = "永久删除账号与数据",
            onClick = { nav.navigate("delete_account") },
        )
    }
}

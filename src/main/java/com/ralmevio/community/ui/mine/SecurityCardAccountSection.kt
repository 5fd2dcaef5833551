/*
 * Draws two security rows. Tapping one writes a dialog code into dlg: 1 for changing the password
 * and 2 for changing the username.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
fun ColumnScope.SecurityCardAccountSection(
    dlg: MutableIntState,
    curUsername: MutableState<String>
) {
    SecItem(
        Icons.Filled.Lock,
        Color(0xFFEDE7FD),
        Color(0xFF3CC9A4),
        "修改密码", "定期更换密码更安全"
    ) { dlg.intValue = 1 }
    SecDivider()
    // The subtitle falls back to a fixed hint when the username is blank; otherwise it shows the
    // name, so "abc" gives "当前：abc".
    SecItem(
        Icons.Filled.Person,
        Color(0xFFE3F0FF),
        Color(0xFF3A7BD5),
        "修改用户名",
        if (curUsername.value.isBlank()) "登录时使用的账号名" else "当前：${curUsername.value}"
    ) { dlg.intValue = 2 }
}

/*
 * Draws the email security row, which sets dlg to 3 when tapped.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
fun ColumnScope.SecurityCardEmailSection(
    curEmail: MutableState<String>,
    dlg: MutableIntState
) {
    // A blank email makes the title offer to add one and the subtitle a hint. Otherwise the row
    // reads as rebinding and shows the address through maskEmail.
    SecItem(
        Icons.Filled.AlternateEmail,
        Color(0xFFFFEDE3),
        Color(0xFFE8894A),
        if (curEmail.value.isBlank()) "补填邮箱" else "换绑邮箱",
        if (curEmail.value.isBlank()) "你的账号还没有邮箱，补填后可用邮箱登录、找回密码" else maskEmail(curEmail.value)
    ) { dlg.intValue = 3 }
}

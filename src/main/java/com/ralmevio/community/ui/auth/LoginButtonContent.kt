/*
 * Draws the login button's inner content from two caller-owned Compose states: a spinner while
 * loading, otherwise a label picked by register mode.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class LoginButtonContent(
    private val loadingState: MutableState<Boolean>,
    private val isRegisterState: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Loading takes priority over mode, so switching register mode during a request keeps the
        // spinner; reading .value here makes this composable recompose when either state changes.
        if (loadingState.value) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(if (isRegisterState.value) "注册并登录" else "登录", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

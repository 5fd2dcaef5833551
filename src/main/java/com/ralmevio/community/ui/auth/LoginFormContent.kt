/*
 * Draws the email login form from state objects the caller owns, and each text field writes its
 * edits back into its MutableState, so the caller reads the current input from those same objects.
 * The code-request button's click goes to an OutlinedButtonClick built from the scope, snackbar,
 * API, email and countdown. The button's enabled flag and its label are worked out again from
 * countdown and email on every recomposition. The class holds only references, so input lives in
 * the caller's state and not here.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.ralmevio.community.data.ApiService

import kotlinx.coroutines.CoroutineScope

internal class LoginFormContent(
    private val nickname: MutableState<String>,
    private val email: MutableState<String>,
    private val code: MutableState<String>,
    private val countdown: MutableIntState,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService
) {
    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) {
        Column {
            Spacer(Modifier.height(14.dp))
            AuthField(value = nickname.value, onValueChange = { nickname.value = it }, label = "昵称（可选）", icon = Icons.Filled.Person)
            Spacer(Modifier.height(14.dp))
            AuthField(value = email.value, onValueChange = { email.value = it }, label = "邮箱", icon = Icons.Filled.Email, keyboardType = KeyboardType.Email)
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the code field all the row width left after the 10.dp spacer and
                // the button.
                Box(Modifier.weight(1f)) {
                    AuthField(value = code.value, onValueChange = { code.value = it }, label = "邮箱验证码", icon = Icons.Filled.Email, keyboardType = KeyboardType.Number)
                }
                Spacer(Modifier.width(10.dp))
                OutlinedButton(
                    onClick = OutlinedButtonClick(scope, snackbar, api, email, countdown),
                    enabled = countdown.intValue == 0 && email.value.isNotBlank(),
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.height(56.dp)
                ) {
                    // A running countdown of 42 shows "42s", and at zero the fixed request label
                    // returns.
                    Text(if (countdown.intValue > 0) "${countdown.intValue}s" else "获取验证码")
                }
            }
        }
    }
}

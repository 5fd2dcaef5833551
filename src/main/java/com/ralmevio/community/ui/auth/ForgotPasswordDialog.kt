/*
 * A password reset dialog: the user enters an email, requests a code, then submits the email, code
 * and new password. The field values, the submitting flag and the countdown are remembered locally
 * and passed as state holders to the send-code and submit actions. CountdownTicker is given the
 * same countdown holder that gates the send button. Small getter and setter helpers at the end
 * read and write these holders.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.ralmevio.community.data.Repo
import kotlinx.coroutines.CoroutineScope

/** 忘记密码：发送重置验证码（60 秒倒计时），再提交邮箱 + 验证码 + 新密码。 */
@Composable
internal fun ForgotPasswordDialog(scope: CoroutineScope, snackbar: SnackbarHostState, onDismiss: () -> Unit) {
    val api = Repo.api
    val email = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val newPwd = remember { mutableStateOf("") }
    // While true, this disables the reset button; the submit action receives this holder.
    val submitting = remember { mutableStateOf(false) }
    // A value of 0 means a code may be requested; the send action receives this holder together
    // with the email.
    val countdown = remember { mutableIntStateOf(0) }
    // CountdownTicker receives the holder, and the code button's label and enabled state both read
    // from it.
    CountdownTicker(countdown)

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("找回密码") },
        text = {
            Column {
                OutlinedTextField(email.value, ForgotPasswordEmailChange(email), label = { Text("注册邮箱") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(code.value, ForgotPasswordCodeChange(code), label = { Text("验证码") }, singleLine = true, modifier = Modifier.weight(1f))
                    Spacer(Modifier.width(8.dp))
                    // Enabled only when the countdown is 0 and the email is not blank; for
                    // example, at a countdown of 42 it stays disabled whatever the email.
                    TextButton(
                        onClick = SendCodeAction(scope, snackbar, api, email, countdown),
                        enabled = forgotPasswordCountdown(countdown) == 0 && email.value.isNotBlank()
                    ) { with(CountdownLabel(countdown)) { invoke() } }
                }
                Spacer(Modifier.height(8.dp))
                // Unlike email and code, the new password writes its state inline and has no
                // setter helper below.
                OutlinedTextField(newPwd.value, { newPwd.value = it }, label = { Text("新密码") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
            }
        },
        confirmButton = {
            TextButton(
                onClick = ForgotPasswordSubmitAction(scope, snackbar, onDismiss, submitting, email, code, newPwd, api),
                enabled = !submitting.value
            ) { Text("重置密码") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/**
 * Plain accessors over the holders, so callers can read and write values without touching .value
 * or .intValue directly.
 */
internal fun forgotPasswordEmail(state: MutableState<String>): String = state.value
internal fun forgotPasswordCode(state: MutableState<String>): String = state.value
internal fun forgotPasswordNewPassword(state: MutableState<String>): String = state.value
internal fun setForgotPasswordEmail(state: MutableState<String>, v: String) { state.value = v }
internal fun setForgotPasswordCode(state: MutableState<String>, v: String) { state.value = v }
internal fun setForgotPasswordSubmitting(state: MutableState<Boolean>, v: Boolean) { state.value = v }
/**
 * The countdown is a MutableIntState, so it is written through intValue rather than value.
 */
internal fun setForgotPasswordCountdown(state: MutableIntState, v: Int) { state.intValue = v }
internal fun forgotPasswordCountdown(state: MutableIntState): Int = state.intValue

/*
 * Two auth dialogs built on AlertDialog. CaptchaDialog is fully controlled: the caller owns the
 * answer text, the loading flag and the confirm, refresh and dismiss callbacks. AggProfileDialog
 * keeps its fields and the password-visibility flag in local remembered state, with nickname and
 * avatar seeded from AggLoginState. AggProfileSubmit hands those fields to state.onSubmitProfile,
 * and the loading flag and error text come back through the state object.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralmevio.community.ui.theme.BrandBlue

/** 人机验证弹窗：题目 + 图片（点击换一张）+ 答案输入。 */
@Composable
fun CaptchaDialog(
    q: String,
    imageUrl: String,
    value: String,
    onChange: (String) -> Unit,
    loading: Boolean,
    onConfirm: () -> Unit,
    onRefresh: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Dismissing by tapping outside or pressing back calls the same onDismiss as the cancel
    // button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("人机验证") },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The question text and the image are each optional and are skipped when blank.
                if (q.isNotBlank()) Text(q, fontSize = 14.sp)
                if (imageUrl.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    // Tapping the image calls onRefresh even while loading, whereas the text
                    // button below is disabled during loading.
                    AsyncImage(model = imageUrl, contentDescription = "验证码", modifier = Modifier.fillMaxWidth().height(72.dp).clickable { onRefresh() })
                }
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(value, onChange, label = { Text("答案") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                TextButton(onClick = onRefresh, enabled = !loading) { Text("换一题", fontSize = 12.sp) }
            }
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = !loading && value.isNotBlank()) {
                // The confirm button is disabled while loading or when the answer is blank. While
                // loading it shows a small spinner in place of its label.
                if (loading) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp) else Text("确定")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/** 第三方新用户补全资料：用户名（≥3）、密码（≥6）、昵称（≤20），头像沿用第三方头像。 */
@Composable
internal fun AggProfileDialog(state: AggLoginState) {
    // remember has no key, so these fields survive recompositions. Nickname and avatar take the
    // values from state only at first composition, and later changes to state do not reach them.
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val nickname = remember { mutableStateOf(state.profileNickname) }
    val avatarUrl = remember { mutableStateOf(state.profileAvatarUrl) }
    val showPwd = remember { mutableStateOf(false) }
    // Any profileType other than github gets the QQ title.
    AlertDialog(
        onDismissRequest = state.onDismissProfile,
        title = { Text(if (state.profileType == "github") "GitHub 首次登录" else "QQ 首次登录") },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The avatar preview appears only when a URL is present.
                if (avatarUrl.value.isNotBlank()) {
                    AsyncImage(model = avatarUrl.value, contentDescription = null, modifier = Modifier.size(56.dp).clip(CircleShape))
                    Spacer(Modifier.height(8.dp))
                }
                OutlinedTextField(username.value, AggProfileUsernameChange(username), label = { Text("用户名（至少 3 位）") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // The password is masked unless showPwd has been switched on by the trailing
                // toggle button.
                OutlinedTextField(
                    password.value, AggProfilePasswordChange(password), label = { Text("密码（至少 6 位）") }, singleLine = true,
                    visualTransformation = if (showPwd.value) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = { AggProfileToggleButton(showPwd)() },
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(nickname.value, AggProfileNicknameChange(nickname), label = { Text("昵称") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // The error text comes from state.profileError, not from any check made in this
                // dialog.
                if (state.profileError.isNotBlank()) Text(state.profileError, color = Color(0xFFE53935), fontSize = 12.sp)
            }
        },
        confirmButton = {
            Button(
                onClick = AggProfileSubmit(state.onSubmitProfile, username, password, nickname, avatarUrl),
                enabled = !state.profileLoading,
                colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)
            ) { AggProfileSubmitLabel(state.profileLoading)(this) }
        },
        dismissButton = { TextButton(onClick = state.onDismissProfile) { Text("取消") } }
    )
}

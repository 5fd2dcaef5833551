/*
 * Renders an account deletion screen that collects the login password and a consent checkbox, then
 * asks for a final confirmation in a dialog before sending the request. All screen state lives in
 * remembered Compose variables: pwd, understand, submitting and showConfirm. Control moves in a
 * fixed order: the checkbox and a non-blank password enable the main button, that button only
 * opens the dialog, and only the dialog's confirm button calls deleteAccount in the composition's
 * coroutine scope. On success a snackbar is shown and then the app store is cleared; on failure
 * the error text is shown and the input is kept.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.DeleteAccountIn
import com.ralmevio.community.data.Repo
import kotlinx.coroutines.launch

/**
 * 注销账号：
 * - 二次确认对话框（误操作兜底）
 * - 必须勾选"我已阅读注销后果"（强制知情同意）
 * - 必须输入密码
 */
@Composable
fun DeleteAccountScreen(nav: NavController) {
    // Read from Repo on each recomposition; the click handler uses the value captured when its
    // lambda was built.
    val api = Repo.api
    // This scope is bound to the composable, so leaving the screen cancels any running submission.
    val scope = rememberCoroutineScope()
    // Remembered so the same host survives recomposition; the Scaffold shows it, and both result
    // branches post to it.
    val snackbar = remember { SnackbarHostState() }
    var pwd by remember { mutableStateOf("") }
    var showConfirm by remember { mutableStateOf(false) }
    var understand by remember { mutableStateOf(false) }
    // While true, this disables the main button through canSubmit and the dialog's confirm button
    // through its enabled flag.
    var submitting by remember { mutableStateOf(false) }
    // Shared by the top bar, the warning title, the main button and the dialog's confirm text.
    val errColor = Color(0xFFD32F2F)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("注销账号", color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        // popBackStack leaves the screen without changing any of the state above.
                        Icon(Icons.Default.ArrowBack, "返回", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = errColor,
                    titleContentColor = Color.White
                )
            )
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { inner ->
        Column(
            Modifier
                .padding(inner)
                .fillMaxSize()
                .background(Color(0xFFF5F6FA))
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // ⚠ 高警告色卡片 · 注销后果
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFEBEE))
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text(
                        "⚠ 注销后以下数据将被永久删除",
                        fontWeight = FontWeight.Bold,
                        color = errColor,
                        fontSize = 15.sp
                    )
                    Spacer(Modifier.height(8.dp))
                    // Each string becomes its own Text line, so a new consequence needs only a new
                    // entry here.
                    listOf(
                        "• 账户登录凭证 · 不可恢复（7 天可登录撤销，超期后彻底清空）",
                        "• 全部帖子 / 评论 / 收藏 / 点赞 / 关注关系",
                        "• 积分 / 邀请码 / 邀请奖励",
                        "• 绑定支付方式 / 历史提现记录",
                        "• 社区内的任何身份（版主 / 大 V 等）"
                    ).forEach {
                        Text(it, color = Color(0xFF343A40), fontSize = 13.sp)
                    }
                    Spacer(Modifier.height(6.dp))
                    // The seven-day period appears only as text; nothing on this screen computes
                    // or enforces it.
                    Text(
                        "*需 7 天等待期：申请注销后 7 天内可登录取消，避免误操作",
                        color = Color(0xFF777777), fontSize = 11.sp
                    )
                }
            }

            Spacer(Modifier.height(20.dp))
            Text("请输入登录密码以确认身份", fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(8.dp))
            // The password is stored as typed, with no trimming; only the blank check below
            // ignores whitespace.
            OutlinedTextField(
                value = pwd,
                onValueChange = { pwd = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("登录密码") },
                singleLine = true
            )

            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Unchecking sets understand back to false, which disables the main button again.
                Checkbox(checked = understand, onCheckedChange = { understand = it })
                Text("我已阅读并理解上述后果，自愿注销账号", fontSize = 13.sp)
            }

            Spacer(Modifier.height(20.dp))
            // Recomputed on every recomposition; for example, understand true with pwd "   " gives
            // false, because isNotBlank rejects whitespace-only text.
            val canSubmit = understand && pwd.isNotBlank() && !submitting
            // Tapping opens the confirmation dialog only; no request is sent from here.
            Button(
                onClick = { showConfirm = true },
                enabled = canSubmit,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = errColor)
            ) { Text("申请注销") }

            // Leaves space below the button when the column is scrolled to its end.
            Spacer(Modifier.height(40.dp))
        }
    }

    // 二次确认对话框（防误操作）
    if (showConfirm) {
        // Drawn over the Scaffold while showConfirm is true; tapping outside or the dismiss button
        // closes it without sending anything.
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            title = { Text("最终确认", fontWeight = FontWeight.Bold) },
            text = {
                Text("账号一旦注销，所有数据将在 7 天后永久清空。" +
                    "\n\n确认要继续吗？")
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // Switches the confirm label to the in-progress text and disables that
                            // button until the call returns.
                            submitting = true
                            // runCatching wraps the call in a Result. Failures come back through
                            // fold rather than as a thrown exception, so submitting is always reset
                            // below. The token travels with every request (ApiClient).
                            val r = runCatching { api.deleteAccount(DeleteAccountIn(pwd)) }
                            // Both flags are reset before the result is handled, so the dialog
                            // closes and the buttons come back before either snackbar appears.
                            submitting = false
                            showConfirm = false
                            // fold picks the success or failure branch from the Result built
                            // above.
                            r.fold(
                                onSuccess = {
                                    // 注销后退出登录，回到登录页
                                    // The logout sits in finally, so it still runs when the user
                                    // leaves the screen while the message shows, which cancels
                                    // this scope.
                                    try {
                                        // showSnackbar suspends until the message is dismissed or
                                        // times out, so the logout below happens after the user
                                        // has seen it.
                                        snackbar.showSnackbar("注销申请已提交 · 7 天内可重新登录撤销")
                                    } finally {
                                        // Clears the app's stored data, which per the comment
                                        // above holds the token sent with requests.
                                        RalmevioApp.store.clear()
                                        // Called after the clear, so it works from the emptied
                                        // store.
                                        RalmevioApp.syncLoginState()
                                    }
                                },
                                onFailure = {
                                    snackbar.showSnackbar("提交失败：${it.localizedMessage}")
                                }
                            )
                        }
                    },
                    enabled = !submitting
                ) { Text(if (submitting) "提交中…" else "继续注销", color = errColor) }
            },
            dismissButton = {
                TextButton(onClick = { showConfirm = false }) { Text("再想想") }
            }
        )
    }
}

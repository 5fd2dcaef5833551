/*
 * Compose screens for the account security page and the settings page, both built on a shared
 * scaffold whose top bar pops the navigation back stack. SecurityScreen keeps one integer that
 * picks which of three dialogs is shown. Each dialog owns its input fields, sends one request
 * through Repo.api in a coroutine, reports the result in a snackbar and closes itself only on
 * success. The email dialog also requests a verification code and blocks resending during a
 * 60-second countdown. SettingsScreen mirrors two switches into RalmevioApp.store.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ChangeEmailIn
import com.ralmevio.community.data.ChangePasswordIn
import com.ralmevio.community.data.ChangeUsernameIn
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.SendCodeIn
import com.ralmevio.community.ui.theme.BrandBlue

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 带返回按钮的标题栏脚手架
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BackTopBarScaffold(nav: NavController, title: String, content: @Composable (PaddingValues) -> Unit) {
  // The content lambda gets the Scaffold's inner padding; both screens apply it first so their
  // columns start below the top bar.
  Scaffold(
    topBar = {
      TopAppBar(
        title = { Text(title) },
        navigationIcon = {
          IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.Filled.ArrowBack, null) }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White)
      )
    },
    content = content
  )
}

/* ============================= 安全设置（修改密码/用户名/邮箱）============================= */

@Composable
fun SecurityScreen(nav: NavController) {
  // The API handle is read once per composition and captured by every request coroutine launched
  // below.
  val api = Repo.api
  // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
  // request still in flight after navigating back is dropped.
  val scope = rememberCoroutineScope()
  val snackbar = remember { SnackbarHostState() }
  // Only 1, 2 and 3 show a dialog. The rows set it, and dismiss, cancel or a successful request
  // set it back to 0.
  var dialog by remember { mutableStateOf(0) } // 0=none 1=pwd 2=username 3=email

  BackTopBarScaffold(nav, "安全设置") { p ->
    Column(Modifier.padding(p).fillMaxSize().background(Color(0xFFF5F6FA)), Arrangement.Top, Alignment.Start) {
      Spacer(Modifier.height(8.dp))

      // 修改密码
      SecurityRow("修改密码") { dialog = 1 }
      // 用户名
      SecurityRow("修改用户名") { dialog = 2 }
      // 换绑邮箱
      SecurityRow("换绑邮箱") { dialog = 3 }
      // The snackbar host sits inside the column under the rows, because the shared scaffold has
      // no snackbar slot.
      SnackbarHost(snackbar)
    }
  }

  // 对话框 1：修改密码
  if (dialog == 1) {
    // These states are remembered inside the conditional block, so they are forgotten when the
    // dialog closes, and reopening it starts with empty fields.
    var oldPwd by remember { mutableStateOf("") }
    var newPwd by remember { mutableStateOf("") }
    AlertDialog(
      onDismissRequest = { dialog = 0 },
      title = { Text("修改密码") },
      text = {
        Column(Modifier, Arrangement.Top, Alignment.Start) {
          OutlinedTextField(value = oldPwd, onValueChange = { oldPwd = it }, label = { Text("旧密码") }, singleLine = true, modifier = Modifier.fillMaxWidth())
          Spacer(Modifier.height(8.dp))
          OutlinedTextField(value = newPwd, onValueChange = { newPwd = it }, label = { Text("新密码 (≥6位)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        }
      },
      confirmButton = {
        val can = oldPwd.isNotBlank() && newPwd.length >= 6
        TextButton(
          onClick = {
            scope.launch {
              // showSnackbar suspends until the message goes away, so on success the dialog stays
              // visible until then and only closes afterwards. A failure keeps the dialog open and
              // prefixes the error text.
              runCatching { api.changePassword(ChangePasswordIn(oldPwd, newPwd)) }
                .onSuccess { r -> snackbar.showSnackbar(r.msg.ifBlank { "已提交" }); dialog = 0 }
                .onFailure { e -> snackbar.showSnackbar("修改失败：${e.message ?: "网络异常"}") }
            }
          },
          enabled = can
        ) { Text("确定") }
      },
      dismissButton = { TextButton(onClick = { dialog = 0 }) { Text("取消") } }
    )
  }

  // 对话框 2：修改用户名
  if (dialog == 2) {
    // The fields reset each time this dialog opens, for the same reason as in the password dialog.
    var newUsername by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    AlertDialog(
      onDismissRequest = { dialog = 0 },
      title = { Text("修改用户名") },
      text = {
        Column(Modifier, Arrangement.Top, Alignment.Start) {
          OutlinedTextField(value = newUsername, onValueChange = { newUsername = it }, label = { Text("新用户名") }, singleLine = true, modifier = Modifier.fillMaxWidth())
          Spacer(Modifier.height(8.dp))
          OutlinedTextField(value = password, onValueChange = { password = it }, label = { Text("当前密码") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        }
      },
      confirmButton = {
        val can = newUsername.isNotBlank() && password.isNotBlank()
        TextButton(
          onClick = {
            scope.launch {
              // On failure the dialog stays open with its input. A blank response message falls
              // back to a generic text.
              runCatching { api.changeUsername(ChangeUsernameIn(newUsername, password)) }
                .onSuccess { r -> snackbar.showSnackbar(r.msg.ifBlank { "已提交" }); dialog = 0 }
                .onFailure { e -> snackbar.showSnackbar(e.message ?: "网络异常") }
            }
          },
          enabled = can
        ) { Text("确定") }
      },
      dismissButton = { TextButton(onClick = { dialog = 0 }) { Text("取消") } }
    )
  }

  // 对话框 3：换绑邮箱（先发送验证码）
  if (dialog == 3) {
    var newEmail by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // Remaining countdown seconds. 0 means a code may be requested again.
    var sending by remember { mutableIntStateOf(0) } // 倒计时秒
    // The effect is keyed on the countdown, so each decrement restarts it. For example, 60 waits
    // one second and becomes 59, and so on until 0, where the body does nothing and the countdown
    // stops. Closing the dialog drops this state, so reopening starts at 0.
    LaunchedEffect(sending) { if (sending > 0) { delay(1000); sending -= 1 } }

    AlertDialog(
      onDismissRequest = { dialog = 0 },
      title = { Text("换绑邮箱") },
      text = {
        Column(Modifier, Arrangement.Top, Alignment.Start) {
          OutlinedTextField(value = newEmail, onValueChange = { newEmail = it }, label = { Text("新邮箱") }, singleLine = true, modifier = Modifier.fillMaxWidth())
          Spacer(Modifier.height(8.dp))
          Row(Modifier, Arrangement.Start, Alignment.CenterVertically) {
            // The weight lets the code field take whatever width the send button and spacer leave.
            OutlinedTextField(value = code, onValueChange = { code = it }, label = { Text("验证码") }, singleLine = true, modifier = Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            // The button is disabled while counting down or while the email is blank, and its
            // label shows the seconds left, such as "42s".
            OutlinedButton(
              onClick = {
                scope.launch {
                  // The countdown is set only after the success snackbar call returns. A failed
                  // send leaves it at 0, so the user can retry at once.
                  runCatching { api.sendCode(SendCodeIn(newEmail, "bind")) }
                    .onSuccess {
                      snackbar.showSnackbar("验证码已下发")
                      sending = 60
                    }
                    .onFailure { e -> snackbar.showSnackbar(e.message ?: "网络异常") }
                }
              },
              enabled = sending == 0 && newEmail.isNotBlank()
            ) { Text(if (sending > 0) "${sending}s" else "发送") }
          }
        }
      },
      confirmButton = {
        val can = newEmail.isNotBlank() && code.isNotBlank()
        TextButton(
          onClick = {
            scope.launch {
              // The new address and the code typed by the user go together in one request. The
              // result is handled the same way as in the other two dialogs.
              runCatching { api.changeEmail(ChangeEmailIn(newEmail, code)) }
                .onSuccess { r -> snackbar.showSnackbar(r.msg.ifBlank { "已提交" }); dialog = 0 }
                .onFailure { e -> snackbar.showSnackbar(e.message ?: "网络异常") }
            }
          },
          enabled = can
        ) { Text("确定") }
      },
      dismissButton = { TextButton(onClick = { dialog = 0 }) { Text("取消") } }
    )
  }
  LaunchedEffect(snackbar) { }
}

/**
 * One tappable entry in the security list, drawn as a white rounded card with a trailing arrow.
 */
@Composable
private fun SecurityRow(title: String, onClick: () -> Unit) {
  Card(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp),
    shape = RoundedCornerShape(12.dp),
    colors = CardDefaults.cardColors(containerColor = Color.White)
  ) {
    // clickable comes before padding in the modifier chain, so the whole padded row, not just the
    // text, reacts to taps.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
      Text(title, modifier = Modifier.weight(1f), fontSize = 15.sp)
      // The arrow is decorative and has no content description.
      Icon(Icons.Filled.KeyboardArrowRight, null, tint = Color(0xFFC5CCDA), modifier = Modifier.size(18.dp))
    }
  }
}

/* ============================= 设置页（含图片加载开关与占位）============================= */

@Composable
fun SettingsScreen(nav: NavController) {
  // Both switches start from the stored values and write every change back to TokenStore.
  var notification by remember { mutableStateOf(RalmevioApp.store.notifyEnabled) }
  // remember has no key, so the stored values are read only when this screen enters composition.
  // Changes made elsewhere while it is shown are not picked up.
  var imgAutoload by remember { mutableStateOf(RalmevioApp.store.imageCacheEnabled) }

  BackTopBarScaffold(nav, "设置") { p ->
    Column(Modifier.padding(p).fillMaxSize().background(Color(0xFFF5F6FA)), Arrangement.Top, Alignment.Start) {
      Spacer(Modifier.height(8.dp))

      Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
      ) {
        Column(Modifier.fillMaxWidth().padding(8.dp)) {
          // The local state drives what the switch shows, and the same value is written to the
          // store so that it is still there the next time the screen opens.
          ListItem(
            headlineContent = { Text("通知提醒") },
            trailingContent = { Switch(checked = notification, onCheckedChange = { notification = it; RalmevioApp.store.notifyEnabled = it }) }
          )
          // Same pattern as the notification switch, backed by the imageCacheEnabled flag.
          ListItem(
            headlineContent = { Text("图片自动加载（Wi-Fi/蜂窝都加载）") },
            trailingContent = { Switch(checked = imgAutoload, onCheckedChange = { imgAutoload = it; RalmevioApp.store.imageCacheEnabled = it }) }
          )
        }
      }

      Spacer(Modifier.height(8.dp))
      // Static footer text with no action attached.
      Text("更多设置项将持续加入", modifier = Modifier.padding(16.dp), color = Color(0xFF9AA3B5), fontSize = 12.sp)
    }
  }
}

package com.ralmevio.community.ui.auth

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.google.gson.Gson
import com.ralmevio.community.R
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.TokenOut
import com.ralmevio.community.ui.legal.AgreementCheckbox
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 登录 / 注册页（未登录时的起始页）：用户名密码登录，展开后邮箱注册，忘记密码，QQ / GitHub 聚合登录。
 * 登录成功后调用 [onLoggedIn]。
 */
@Composable
fun LoginScreen(nav: NavHostController, onLoggedIn: () -> Unit) {
    val api = Repo.api
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val loading = remember { mutableStateOf(false) }
    val isRegister = remember { mutableStateOf(false) }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val nickname = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val countdown = remember { mutableIntStateOf(0) }
    val agreed = remember { mutableStateOf(false) }
    var showForgot by remember { mutableStateOf(false) }
    val agg = rememberAggLoginState(snackbar, scope, onLoggedIn)
    CountdownTicker(countdown)

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().background(Color(0xFFF5F6FA))
                .verticalScroll(rememberScrollState()).padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(56.dp))
            Text("小德社区", fontSize = 26.sp, fontWeight = FontWeight.Bold, color = BrandBlue)
            Spacer(Modifier.height(6.dp))
            Text(if (isRegister.value) "创建新账号" else "欢迎回来", fontSize = 14.sp, color = Color(0xFF9AA3B5))
            Spacer(Modifier.height(28.dp))
            AuthField(value = username.value, onValueChange = { username.value = it }, label = "用户名", icon = Icons.Filled.Person)
            Spacer(Modifier.height(14.dp))
            AuthField(value = password.value, onValueChange = { password.value = it }, label = "密码", icon = Icons.Filled.Lock, keyboardType = KeyboardType.Password, isPassword = true)
            // 注册模式多出昵称 / 邮箱 / 验证码
            AnimatedVisibility(isRegister.value) {
                LoginFormContent(nickname, email, code, countdown, scope, snackbar, api)(this)
            }
            Spacer(Modifier.height(10.dp))
            AgreementCheckbox(
                checked = agreed.value,
                onCheckedChange = AgreedChangeHandler(agreed),
                onOpenPrivacy = OpenPrivacyPolicy(nav),
                onOpenDisclaimer = OpenDisclaimer(nav),
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(10.dp))
            Button(
                onClick = LoginSubmitAction(scope, snackbar, loading, isRegister, username, password, nickname, email, code, api, onLoggedIn, agreed),
                enabled = !loading.value,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandBlue),
                modifier = Modifier.fillMaxWidth().height(50.dp)
            ) { LoginButtonContent(loading, isRegister)(this) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                TextButton(onClick = { isRegister.value = !isRegister.value }) {
                    Text(if (isRegister.value) "已有账号？去登录" else "注册新账号", color = BrandBlue)
                }
                TextButton(onClick = { showForgot = true }) { Text("忘记密码", color = BrandBlue) }
            }
            Spacer(Modifier.height(28.dp))
            Text("其他登录方式", fontSize = 12.sp, color = Color(0xFF9AA3B5))
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                IconButton(onClick = { agg.onPickProvider("qq") }) {
                    Image(painterResource(R.drawable.ic_login_qq), contentDescription = "QQ 登录", modifier = Modifier.size(40.dp))
                }
                IconButton(onClick = { agg.onPickProvider("github") }) {
                    Image(painterResource(R.drawable.ic_login_github), contentDescription = "GitHub 登录", modifier = Modifier.size(40.dp))
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }

    if (showForgot) ForgotPasswordDialog(scope, snackbar, onDismiss = { showForgot = false })
    if (agg.showCaptcha) {
        CaptchaDialog(
            q = agg.captchaQuestion,
            imageUrl = agg.captchaImage,
            value = agg.captchaInput,
            onChange = agg.onCaptchaInput,
            loading = agg.captchaLoading,
            onConfirm = agg.onConfirmCaptcha,
            onRefresh = agg.onRefreshCaptcha,
            onDismiss = agg.onDismissCaptcha
        )
    }
    if (agg.showProfile) AggProfileDialog(agg)
}

/** 带图标的输入框；密码框右侧可切换明文。 */
@Composable
internal fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: ImageVector,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
) {
    var showPassword by remember { mutableStateOf(false) }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        leadingIcon = { Icon(icon, contentDescription = null, tint = Color(0xFF9AA3B5)) },
        trailingIcon = if (isPassword) {
            { IconButton(onClick = { showPassword = !showPassword }) { AuthFieldPasswordIcon(showPassword)() } }
        } else null,
        visualTransformation = if (isPassword && !showPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth()
    )
}

/** 验证码倒计时：大于 0 时每秒减一。 */
@Composable
internal fun CountdownTicker(countdown: MutableIntState) {
    LaunchedEffect(countdown.intValue) {
        if (countdown.intValue > 0) {
            delay(1000)
            countdown.intValue -= 1
        }
    }
}

/** 未勾选协议时提示，已勾选才执行 [onAgreed]。 */
internal fun requireAgreed(
    scope: CoroutineScope,
    agreedState: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    onAgreed: () -> Unit,
) {
    if (agreedState.value) onAgreed()
    else scope.launch { snackbarHostState.showSnackbar("请先阅读并同意《用户隐私政策》和《免责声明》") }
}

/** 保存 token 与当前用户，记入账号列表，然后进入应用。 */
internal fun saveAndEnter(onLoggedIn: () -> Unit, t: TokenOut) {
    val store = RalmevioApp.store
    store.token = t.accessToken
    store.currentUserJson = Gson().toJson(t.user)
    saveAccountToList(store, t.user, t.accessToken)
    onLoggedIn()
}

/*
 * Builds three screens of the "mine" section: profile editing, switching between saved accounts,
 * and the VIP center. The profile and VIP screens load their data once in a LaunchedEffect and
 * keep it in remembered state. They call Repo.api through safeCall and branch on ApiResult.Ok or
 * Err, showing any Err message in a snackbar. The accounts screen makes no network calls. It reads
 * saved accounts and the current user from RalmevioApp.store. After a switch, login or store
 * change, it calls RalmevioApp.syncLoginState.
 */
package com.ralmevio.community.ui.mine

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ProfileUpdateIn
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.data.VipBuyIn
import com.ralmevio.community.data.VipInfo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.RalmevioAvatar
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.launch

/** 带返回按钮和标题的通用页面骨架。 */
@Composable
private fun SimpleScaffold(nav: NavController, title: String, content: @Composable (PaddingValues) -> Unit) {
    // A tap on the back icon pops one entry from nav's back stack. content receives the Scaffold's
    // inner padding so callers can lay out below the top bar.
    Scaffold(topBar = { TopAppBar(title = { Text(title) }, navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.Filled.ArrowBack, null, tint = Color.White) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White)) }, content = content)
}

/** 编辑资料页：更换头像、修改昵称。 */
@Composable
fun EditProfileScreen(nav: NavController) {
    val api = Repo.api
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    // This is the app-level context from RalmevioApp, not the composition's LocalContext. It is
    // passed on to Media.uploadUri to read the picked image.
    val context = RalmevioApp.context
    // me stays null until api.me() succeeds, so the avatar is drawn with a null url until then.
    var me by remember { mutableStateOf<UserOut?>(null) }
    // nickname is seeded from the server only once, because LaunchedEffect(Unit) does not rerun on
    // recomposition. Later typing is therefore never overwritten by the load.
    var nickname by remember { mutableStateOf("") }
    // uploading only drives the spinner over the avatar. It is set and cleared only inside the
    // picker callback.
    var uploading by remember { mutableStateOf(false) }

    // On Err nothing is shown, and me and nickname keep their empty starting values.
    LaunchedEffect(Unit) { safeCall { api.me() }.let { if (it is ApiResult.Ok) { me = it.data; nickname = it.data.nickname } } }

    // PickVisualMedia hands back a null uri when the user closes the picker without choosing, so
    // the callback stops there.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // scope comes from rememberCoroutineScope. If the screen leaves composition, the upload
        // coroutine is cancelled along with it.
        scope.launch {
            uploading = true
            when (val r = Media.uploadUri(context, api, uri)) {
                is ApiResult.Ok -> {
                    // The avatar is stored in two steps: the file upload returns a URL, and only
                    // that URL is sent to updateProfile. A failed upload never reaches it.
                    when (val m = safeCall { api.updateProfile(ProfileUpdateIn(avatar = r.data.url)) }) {
                        is ApiResult.Ok -> me = m.data
                        is ApiResult.Err -> snack.showSnackbar(m.message)
                    }
                }
                is ApiResult.Err -> snack.showSnackbar(r.message)
            }
            // This runs after both branches. showSnackbar suspends until the snackbar is gone, so
            // on an error the spinner stays visible while the message shows.
            uploading = false
        }
    }

    Scaffold(topBar = { TopAppBar(title = { Text("编辑资料", color = Color.White) }, navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.Filled.ArrowBack, null, tint = Color.White) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White)) }, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(Color(0xFFF5F6FA)).verticalScroll(rememberScrollState()).padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(10.dp))
            // TopStart alignment stacks the spinner on the avatar's corner. Both are 96dp, so the
            // spinner covers the avatar exactly.
            Box(Modifier.clickable { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }, contentAlignment = Alignment.TopStart) {
                RalmevioAvatar(url = me?.avatar, size = 96.dp)
                // The 20dp padding inside the 96dp box leaves a 56dp ring centred over the avatar.
                if (uploading) CircularProgressIndicator(Modifier.size(96.dp).padding(20.dp))
            }
            Spacer(Modifier.height(10.dp)); Text("点击头像更换", color = Color(0xFF9AA3B5), fontSize = 12.sp)
            Spacer(Modifier.height(24.dp))
            OutlinedTextField(value = nickname, onValueChange = { nickname = it }, modifier = Modifier.fillMaxWidth(), label = { Text("昵称") }, singleLine = true)
            Spacer(Modifier.height(18.dp))
            // Only the nickname is sent here. On success a fixed "已更新" message appears, but me is
            // not replaced from the reply, unlike the avatar path.
            Button(onClick = { scope.launch { safeCall { api.updateProfile(ProfileUpdateIn(nickname = nickname)) }.let { if (it is ApiResult.Ok) snack.showSnackbar("已更新") else if (it is ApiResult.Err) snack.showSnackbar(it.message) } } }, modifier = Modifier.fillMaxWidth().height(46.dp), colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)) { Text("保存") }
        }
    }
}

/** 账号管理：已保存账号列表 + 切换。 */
@Composable
fun AccountsScreen(nav: NavController) {
    // The list comes only from the local store's saved JSON. Nothing is fetched from the server.
    val accounts = remember { mutableStateOf<List<UserOut>>(emptyList()) }
    // -1 stands for "no current user could be read", so no card matches it.
    val currentId = remember { mutableIntStateOf(-1) }
    // A non-null value opens the confirmation dialog at the bottom of this function.
    var pendingSwitch by remember { mutableStateOf<UserOut?>(null) }

    // reload reads the store synchronously. It is called once, from the LaunchedEffect below.
    fun reload() {
        val listJson = RalmevioApp.store.accountListJson
        // A null or blank string gives an empty list. If the whole string fails to parse as a JSON
        // array, getOrDefault also gives an empty list.
        accounts.value = if (listJson.isNullOrBlank()) emptyList() else runCatching {
            val arr = Gson().fromJson(listJson, JsonArray::class.java)
            // Each entry is a flat account object {id, username, nickname, avatar, token}. An entry
            // that fails to parse is dropped alone, and the rest of the list is kept.
            arr.mapNotNull { val obj = it.asJsonObject; runCatching { Gson().fromJson(obj, UserOut::class.java) }.getOrNull() }
        }.getOrDefault(emptyList())
        // Only the id of the current user is used. A null, unparsable or JSON-null value falls
        // back to -1, and then every card is labelled "切换" and can start a switch.
        currentId.intValue = RalmevioApp.store.currentUserJson?.let { runCatching { Gson().fromJson(it, UserOut::class.java).id }.getOrDefault(-1) } ?: -1
    }
    LaunchedEffect(Unit) { reload() }

    Scaffold(topBar = { TopAppBar(title = { Text("账号管理", color = Color.White) }, navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.Filled.ArrowBack, null, tint = Color.White) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White)) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(Color(0xFFF5F6FA)), horizontalAlignment = Alignment.Start) {
            Spacer(Modifier.height(8.dp))
            // The empty message is shown both when nothing is saved and when the saved list failed
            // to parse.
            if (accounts.value.isEmpty()) EmptyBox("暂无已保存的其他账号")
            else accounts.value.forEach { ac ->
                Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp).clickable { if (ac.id != currentId.intValue) pendingSwitch = ac }, shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    // The card's click handler ignores the current account, so only other accounts
                    // set pendingSwitch.
                    Row(Modifier.padding(13.dp), verticalAlignment = Alignment.CenterVertically) {
                        RalmevioAvatar(url = ac.avatar, size = 42.dp, isVip = ac.isVip, rainbow = false)
                        Spacer(Modifier.width(10.dp))
                        // A blank nickname falls back to the handle. For nickname "" and username
                        // "abc", both lines read "@abc".
                        Column(Modifier.weight(1f)) { Text(ac.nickname.ifBlank { "@${ac.username}" }, fontWeight = FontWeight.Bold, fontSize = 14.sp); Text("@${ac.username}", color = Color(0xFF9AA0AD), fontSize = 12.sp) }
                        if (ac.id == currentId.intValue) Text("当前", color = BrandBlue, fontSize = 12.sp)
                        else Text("切换", color = Color(0xFF9AA0AD), fontSize = 12.sp)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // The store is cleared before syncLoginState, so the login state is recomputed from
            // the emptied store rather than the old one.
            Button(onClick = { RalmevioApp.store.clear(); RalmevioApp.syncLoginState() }, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(46.dp), colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)) { Text("登录其它账号") }
        }
    }

    // Confirming first restores the chosen account in the store, then syncs the login state,
    // closes the dialog and goes to "square". popUpTo(0) with inclusive empties the whole back
    // stack, so Back cannot return to screens opened under the previous account.
    pendingSwitch?.let { target ->
        AlertDialog(onDismissRequest = { pendingSwitch = null }, title = { Text("切换账号") }, text = { Text("确定切换到 @${target.username} 吗？") },
            confirmButton = { TextButton(onClick = {
                RalmevioApp.store.restoreCurrentAccount(target.id)
                RalmevioApp.syncLoginState()
                pendingSwitch = null
                nav.navigate("square") { popUpTo(0) { inclusive = true } }
            }) { Text("确定") } },
            dismissButton = { TextButton(onClick = { pendingSwitch = null }) { Text("取消") } })
    }
}

/** VIP 会员中心：展示状态、特权与套餐。 */
@Composable
fun VipScreen(nav: NavController) {
    val api = Repo.api
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    // info stays null if vipMe fails. In that case the status card reads "尚未开通 VIP" and no plans
    // are listed.
    var info by remember { mutableStateOf<VipInfo?>(null) }
    // One flag is shared by every plan's button, so a purchase in progress disables all of them,
    // not just the tapped one.
    var buying by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) { safeCall { api.vipMe() }.let { if (it is ApiResult.Ok) info = it.data } }

    Scaffold(topBar = { TopAppBar(title = { Text("VIP 会员", color = Color(0xFFFFD54F)) }, navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.Filled.ArrowBack, null, tint = Color(0xFFFFD54F)) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF2C3038), titleContentColor = Color(0xFFFFD54F))) }, snackbarHost = { SnackbarHost(snack) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(Color(0xFF2C3038)).verticalScroll(rememberScrollState()).padding(16.dp), horizontalAlignment = Alignment.Start) {
            // 状态卡
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF3A3F49))) {
                Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
                    AsyncImage(model = ImageRequest.Builder(LocalContext.current).data("file:///android_asset/vip_crown.png").crossfade(true).build(), contentDescription = null, modifier = Modifier.size(54.dp), contentScale = ContentScale.Fit)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(if (info?.isVip == true) "尊贵 VIP 会员" else "尚未开通 VIP", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 17.sp)
                        // take(10) keeps the first ten characters of vipExpire. For a timestamp
                        // written as date then time, that is the date part. A null expiry shows
                        // "—".
                        Text(if (info?.isVip == true) "到期：${info?.vipExpire?.take(10) ?: "—"}" else "开通后享应用直传等特权", color = Color.White.copy(0.6f), fontSize = 12.sp)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            Text("会员特权", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            // The privilege list is fixed text and does not depend on info or on the plans the
            // server returns.
            listOf("应用直传服务器（上传安装包）", "帖子最多 5 张图 / 2 个视频", "多设备同时登录（3台）", "会员专属主页背景 / 气泡", "专属会员标识").forEach { f ->
                Row(Modifier.padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Filled.Check, null, Modifier.size(18.dp), tint = Color(0xFFFFD54F)); Spacer(Modifier.width(8.dp)); Text(f, color = Color.White.copy(0.9f), fontSize = 13.sp) }
            }
            Spacer(Modifier.height(20.dp))
            Text("选择套餐", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            (info?.plans ?: emptyList()).forEach { p ->
                Card(Modifier.fillMaxWidth().padding(vertical = 5.dp), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF3A3F49))) {
                    // Each plan card sends its own p.key, and the same p.name is reused in the
                    // success message.
                    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) { Text(p.name, color = Color.White, fontWeight = FontWeight.Bold); Text("${p.days}天", color = Color.White.copy(0.6f), fontSize = 12.sp) }
                        Text("¥${p.price}", color = Color(0xFFFFD54F), fontWeight = FontWeight.Bold, fontSize = 16.sp)
                        Spacer(Modifier.width(10.dp))
                        Button(
                            onClick = {
                                if (buying) return@Button
                                buying = true
                                scope.launch {
                                    // The early return on buying covers a second tap that arrives
                                    // before recomposition applies enabled = false.
                                    when (val r = safeCall { api.buyVip(VipBuyIn(p.key)) }) {
                                        is ApiResult.Ok -> {
                                            // The reply is the new VIP state, so it replaces info
                                            // instead of reloading vipMe.
                                            info = r.data
                                            // Here vipExpire is read from r.data without a null
                                            // fallback, unlike the status card, which reads it
                                            // through info?.
                                            snack.showSnackbar("已开通 ${p.name}，到期 ${r.data.vipExpire.take(10)}")
                                        }
                                        is ApiResult.Err -> snack.showSnackbar(r.message)
                                    }
                                    // showSnackbar suspends until the message is gone, so every
                                    // plan button keeps showing "处理中…" and stays disabled until
                                    // then.
                                    buying = false
                                }
                            },
                            enabled = !buying,
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFD54F), contentColor = Color(0xFF2C3038)),
                        ) { Text(if (buying) "处理中…" else "立即开通") }
                    }
                }
            }
            // This shows while info is null, too: before vipMe returns, after it fails, or when
            // the server sends an empty plan list.
            if (info?.plans.isNullOrEmpty()) Text("暂无可用套餐，请联系管理员", color = Color.White.copy(0.5f), fontSize = 13.sp)
            Spacer(Modifier.height(30.dp))
        }
    }
}

/*
 * Shows one channel: when the channel id changes it loads the channel's details and its moments,
 * then draws a header card, a search field, and either a loading box, an empty message or the
 * moment list inside a scaffold with a post button. Screen state lives in remembered MutableState
 * holders that are passed to helpers such as loadMoments, the search button and the moment list,
 * so those helpers write their results straight back into the screen. A photo picker launcher
 * starts an avatar upload coroutine, and only the channel owner gets a clickable avatar. The
 * loading flag covers the first fetch, while searching covers later reloads.
 */
package com.ralmevio.community.ui.square

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChannelDetailScreen(nav: NavController, cid: Int) {
    val api = Repo.api; val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }; val context = RalmevioApp.context
    val channel = remember { mutableStateOf<Channel?>(null) }
    val moments = remember { mutableStateOf<List<MomentOut>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    val searchQ = remember { mutableStateOf("") }
    val searching = remember { mutableStateOf(false) }
    val uploadingAvatar = remember { mutableStateOf(false) }
    val curUser = RalmevioApp.store.currentUserJson
    // myId falls back to 0 when no user is stored, and ChannelHeader treats 0 as nobody, so a
    // viewer with no stored user never counts as owner.
    val myId = if (curUser != null) extractId(curUser) else 0

    // Keyed on cid, so moving to another channel reruns both fetches. A failed detail fetch leaves
    // channel null, which hides the header card, but moments are still loaded and loading is still
    // cleared afterwards.
    LaunchedEffect(cid) {
        (safeCall { fetchChannelDetail(api, cid) }).let { if (it is ApiResult.Ok) channel.value = it.data }
        // Called without a query, so it takes the plain listing path rather than search.
        loadMoments(searching, api, cid, moments)
        loading = false
    }

    // A cancelled pick delivers a null uri and is ignored. The upload runs in the screen's
    // coroutine scope, so it is cancelled if the screen leaves composition.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { pickAndUploadAvatar(context, uri, snack, uploadingAvatar, api, cid, channel) }
    }

    Scaffold(
        topBar = { TopAppBar(title = { ChannelTitle(channel) }, navigationIcon = { ChannelBackButton(nav) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White)) },
        snackbarHost = { SnackbarHost(snack) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = ChannelDetailScreenSlots.postButtonText,
                icon = ChannelDetailScreenSlots.postButtonIcon,
                onClick = ChannelPostNavigation(nav, cid),
                containerColor = BrandBlue,
                contentColor = Color.White
            )
        }
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(Color(0xFFF5F6FA)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The header card appears only after channel details have loaded.
            channel.value?.let { ch ->
                Card(modifier = Modifier.fillMaxWidth().padding(12.dp), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    ChannelHeader(ch, myId, avatarPicker)
                }
            }
            OutlinedTextField(
                value = searchQ.value, onValueChange = { searchQ.value = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 0.dp),
                placeholder = ChannelDetailScreenSlots.searchHint,
                leadingIcon = ChannelDetailScreenSlots.searchIcon,
                singleLine = true,
                trailingIcon = { ChannelDetailSearchButton(searchQ, scope, searching, api, cid, moments).Content() },
                colors = OutlinedTextFieldDefaults.colors(focusedContainerColor = Color.White, unfocusedContainerColor = Color.White)
            )
            Spacer(Modifier.height(6.dp))
            // This bar sits above the list and shows only while uploadingAvatar is true.
            if (uploadingAvatar.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            // Checks run in order: loading or searching hides everything else, then an empty list
            // shows one message for a blank query and another for a search with no hits.
            if (loading || searching.value) { LoadingBox() }
            else if (moments.value.isEmpty()) { EmptyBox(if (searchQ.value.isBlank()) "频道内还没有帖子" else "没有找到相关帖子") }
            else { LazyColumn(Modifier.fillMaxSize()) {
                // The helper returns a function that is invoked with the LazyColumn's scope, which
                // is how its items land inside this list.
                ChannelDetailMomentList(moments, myId, scope, api, searchQ, searching, cid, nav)(this)
            } }
        }
    }
}

/**
 * Sets searching before the request and clears it after, so the screen shows LoadingBox meanwhile.
 * For example, a query of "  " is blank and leads to channelMoments(cid, 30, 0), while "cat" leads
 * to searchChannelMoments(cid, "cat").
 */
internal suspend fun loadMoments(searching: MutableState<Boolean>, api: ApiService, cid: Int, moments: MutableState<List<MomentOut>>, searchQ: String = "") {
    searching.value = true
    val r = if (searchQ.isNotBlank()) safeCall { api.searchChannelMoments(cid, searchQ) } else safeCall { api.channelMoments(cid, 30, 0) }
    // Only an Ok result replaces the list, so a failed call keeps the previous moments. Because of
    // the semicolon, searching is cleared whatever the result.
    if (r is ApiResult.Ok) moments.value = r.data; searching.value = false
}

/** 频道头部：头像、名称、简介、成员数；频道主点头像可换头像。 */
@Composable
internal fun ChannelHeader(ch: Channel, myId: Int, avatarPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, android.net.Uri?>) {
    // The myId != 0 test keeps a viewer with no stored user from matching a channel whose ownerId
    // is 0.
    val isOwner = myId != 0 && ch.ownerId == myId
    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(56.dp).clip(RoundedCornerShape(14.dp)).background(Color(0xFFEAF1FF))
                .then(if (isOwner) Modifier.clickable(onClick = AvatarImagePicker(avatarPicker)) else Modifier),
            contentAlignment = Alignment.Center
        ) {
            // A blank image falls back to the first character of the name; an empty name gives
            // empty text, because take(1) returns "".
            if (ch.image.isNotBlank()) AsyncImage(ApiClient.absUrl(ch.image), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            else Text(ch.name.take(1), color = BrandBlue, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(ch.name, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            if (ch.intro.isNotBlank()) Text(ch.intro, color = Color(0xFF6B7A99), fontSize = 13.sp)
            // The tap hint is appended only for the owner, matching the clickable avatar above.
            Text("${ch.memberCount} 成员 · 创建者 ${ch.ownerName}" + if (isOwner) " · 点头像更换" else "", color = Color(0xFF9AA3B5), fontSize = 11.sp)
        }
    }
}

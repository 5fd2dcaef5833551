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
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
    // With no stored user, myId is 0 and is passed down to the header and moment list as the
    // current user's id.
    val myId = if (curUser != null) extractId(curUser) else 0

    // Keyed on cid, so a different channel reloads both the channel and its moments. A failed
    // channel fetch leaves channel null and the header card hidden, while moments still load.
    LaunchedEffect(cid) {
        (safeCall { fetchChannel(api, cid) }).let { if (it is ApiResult.Ok) channel.value = it.data }
        loadMoments(searching, api, cid, moments)
        // Cleared only after both requests finish; until then the loading box hides the empty
        // message, which would otherwise flash before data arrives.
        loading = false
    }

    // A dismissed picker returns a null uri, and nothing is uploaded in that case.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { uploadAvatar(context, uri, snack, uploadingAvatar, api, cid, channel) }
    }

    Scaffold(
        topBar = { TopAppBar(title = { ChannelTitle(channel) }, navigationIcon = { ChannelBackButton(nav) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White)) },
        snackbarHost = { SnackbarHost(snack) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { ChannelFabText() },
                icon = { ChannelFabIcon() },
                onClick = { createPostFromChannel(nav, cid) },
                containerColor = BrandBlue,
                contentColor = Color.White
            )
        }
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(Color(0xFFF5F6FA)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The header card is shown only once the channel has loaded; the search field and list
            // below render either way.
            channel.value?.let { ch ->
                Card(modifier = Modifier.fillMaxWidth().padding(12.dp), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    ChannelHeader(ch, myId, avatarPicker)
                }
            }
            OutlinedTextField(
                value = searchQ.value, onValueChange = { searchQ.value = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 0.dp),
                placeholder = { ChannelSearchPlaceholder() },
                leadingIcon = { ChannelSearchIcon() },
                singleLine = true,
                trailingIcon = { ChannelSearchAction(searchQ, scope, searching, api, cid, moments) },
                colors = OutlinedTextFieldDefaults.colors(focusedContainerColor = Color.White, unfocusedContainerColor = Color.White)
            )
            Spacer(Modifier.height(6.dp))
            // The bar shows only while an avatar upload is in progress, above whatever list state
            // is displayed.
            if (uploadingAvatar.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            // The loading box shows during the first load and during every search, so the empty
            // message appears only after a request has finished.
            if (loading || searching.value) { LoadingBox() }
            else if (moments.value.isEmpty()) { EmptyBox(if (searchQ.value.isBlank()) "频道内还没有帖子" else "没有找到相关帖子") }
            else { LazyColumn(Modifier.fillMaxSize()) {
                ChannelMomentList(moments, myId, scope, api, searchQ, searching, cid, nav)
            } }
        }
    }
}

/**
 * Shared by the initial load and by search, with searchQ defaulting to empty so the first load
 * always takes the plain listing path.
 */
private suspend fun loadMoments(searching: MutableState<Boolean>, api: ApiService, cid: Int, moments: MutableState<List<MomentOut>>, searchQ: String = "") {
    searching.value = true
    // A blank query loads the first 30 channel moments from offset 0; any non-blank query uses the
    // search endpoint instead, which takes no paging arguments.
    val r = if (searchQ.isNotBlank()) safeCall { api.searchChannelMoments(cid, searchQ) } else safeCall { api.channelMoments(cid, 30, 0) }
    // The flag is cleared on every outcome, but the list is replaced only on success, so a failed
    // request keeps the previous moments on screen.
    if (r is ApiResult.Ok) moments.value = r.data; searching.value = false
}

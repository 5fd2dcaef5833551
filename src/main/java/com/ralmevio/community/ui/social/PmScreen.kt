/*
 * Shows a one-on-one private chat with a single peer, including sending and opening red packets.
 * On entry, and whenever peerId changes, it loads the peer's avatar and the message history into
 * local Compose state. Sending text or a red packet appends the server's returned message to that
 * list, and a size-keyed effect then scrolls to the newest item. Tapping a packet inside the
 * message list sets openedPacket, which shows the open dialog. Both send paths share the sending
 * flag, so only one request runs at a time from the send button or the packet dialog.
 */
package com.ralmevio.community.ui.social

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.PrivateMsgOut
import com.ralmevio.community.data.RedPacketOut
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.common.QfEmojiPanel
import com.ralmevio.community.ui.common.pageFadeIn
import com.ralmevio.community.ui.square.extractId
import androidx.compose.material3.Text
import com.ralmevio.community.ui.theme.tr
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 一对一私信聊天页（含红包）。 */
@Composable
fun PmScreen(nav: NavController, peerId: Int, peerName: String) {
    // App-wide store; only the current user's JSON is read from it, to find the own id and avatar.
    val store = RalmevioApp.store
    // Messages oldest first. The last index is the newest, which is why both scroll calls target
    // size - 1.
    val list = remember { mutableStateOf<List<PrivateMsgOut>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val input = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val peerAvatar = remember(peerId) { mutableStateOf("") }
    val showRed = remember { mutableStateOf(false) }
    // A non-null value shows OpenRedPacketDialog. The message list receives this state and sets
    // it; closing the dialog, success and error all set it back to null.
    val openedPacket = remember { mutableStateOf<RedPacketOut?>(null) }
    // Loaded from the wallet before the send dialog opens; sending or opening a packet stores the
    // server's new balance.
    val balance = remember { mutableStateOf(0.0) }
    val snack = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // Read once per composition lifetime. It falls back to 0 when no user JSON is stored.
    val myId = remember { store.currentUserJson?.let { extractId(it) } ?: 0 }
    // Gives an empty string when no user is stored or the JSON has no avatar field.
    val myAvatar = remember { extractAvatar(store.currentUserJson ?: "") }
    val ctx = LocalContext.current

    // Keyed on peerId, so opening another peer restarts the loading and reloads the history.
    LaunchedEffect(peerId) {
        loading.value = true
        // The avatar is fetched only while it is still blank and the id is positive, so it is not
        // fetched again once known. A failed fetch just leaves it blank.
        if (peerAvatar.value.isBlank() && peerId > 0) {
            when (val ur = safeCall { SocialUserFetch(peerId)() }) {
                is ApiResult.Ok -> peerAvatar.value = ur.data.avatar
                is ApiResult.Err -> Unit
            }
        }
        // On error the list keeps its previous contents, and the empty state shows if it was
        // empty.
        when (val r = safeCall { PmHistoryFetch(peerId)() }) {
            is ApiResult.Ok -> list.value = r.data
            is ApiResult.Err -> Unit
        }
        loading.value = false
        // Jumps to the newest message once the history has arrived.
        if (list.value.isNotEmpty()) listState.animateScrollToItem(list.value.size - 1)
    }
    // Runs each time the message count changes, for example after a send appends one. The short
    // delay gives the list a moment to include the new item before scrolling to it.
    LaunchedEffect(list.value.size) {
        if (list.value.isNotEmpty()) {
            delay(60)
            listState.animateScrollToItem(list.value.size - 1)
        }
    }

    // Trims the input and ignores it when it is empty or a send is already running. Text that is
    // only spaces is therefore never sent.
    val doSend: () -> Unit = {
        val text = input.value.trim()
        if (text.isNotEmpty() && !sending.value) {
            sending.value = true
            scope.launch {
                // text was captured before the launch, so edits made while the request runs are
                // not what gets sent.
                when (val r = safeCall { sendPmRequest(peerId, text) }) {
                    is ApiResult.Ok -> {
                        list.value = list.value + r.data
                        // The input is cleared only on success, so a failed message stays in the
                        // field to retry.
                        input.value = ""
                    }
                    is ApiResult.Err -> scope.launch { snack.showSnackbar(r.message) }
                }
                sending.value = false
            }
        }
    }

    Scaffold(
        topBar = {
            ChatTopBar(
                peerName.ifBlank { tr("chat") }, peerId, peerAvatar.value,
                onBack = { nav.popBackStack() },
                onAvatar = { nav.navigate("user/$peerId") },
            )
        },
        snackbarHost = { SnackbarHost(snack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().pageFadeIn().padding(padding)) {
            // The weight lets the message area take the remaining height and keeps the input bar
            // at the bottom.
            Box(modifier = Modifier.weight(1f)) {
                // Loading is checked first, so the empty state is not shown before the history
                // request finishes.
                when {
                    loading.value -> LoadingBox()
                    list.value.isEmpty() -> ChatEmptyState()
                    else -> LazyColumn(
                        state = listState, modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
                    ) {
                        PmScreenListContent(
                            list, myId, myAvatar, peerAvatar, peerId, nav, ctx,
                            scope, snack, openedPacket,
                        )(this)
                    }
                }
            }
            // The red-packet button loads the wallet balance, then opens the dialog; sending happens in
            // the dialog's onSend.
            ChatInputBar(input.value, PmScreenInputListener(input), sending.value, PmScreenSendClick(doSend), PmScreenWalletRefresh(scope, balance, showRed))
        }
    }

    // The dialog is drawn outside the Scaffold, on top of the chat.
    if (showRed.value) {
        SendRedPacketDialog(
            peerName = peerName, balance = balance.value,
            onDismiss = { showRed.value = false },
            onSend = { amount, blessing ->
                showRed.value = false
                // Sending also disables the text send button and shows its spinner while the packet
                // request runs; the server returns the message and the new balance.
                scope.launch(block = PmScreenSendRedPacket(snack, sending, peerId, amount, blessing, list, balance))
            },
        )
    }

    // The packet shown is whichever one the message list last put into openedPacket.
    openedPacket.value?.let { pkt ->
        OpenRedPacketDialog(
            packet = pkt, myId = myId,
            onDismiss = { openedPacket.value = null },
            onOpened = { opened ->
                balance.value = opened.balance
                openedPacket.value = null
                scope.launch(block = PmScreenOpenedToast(snack, opened))
            },
            onError = { msg -> openedPacket.value = null; scope.launch(block = PmScreenMessageToast(snack, msg)) },
        )
    }
}

/**
 * A top bar made of a back button, a centered title and a divider line below it. Tapping the title
 * calls onAvatar, which opens the peer's profile.
 */
@Composable
private fun ChatTopBar(
    peerName: String,
    peerId: Int,
    peerAvatar: String,
    onBack: () -> Unit,
    onAvatar: () -> Unit,
) {
    Column(modifier = Modifier) {
        Row(
            Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)
                .windowInsetsPadding(WindowInsets.statusBars)
                .height(52.dp)
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Box(
                modifier = Modifier.size(44.dp).clickable { onBack() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.ArrowBack, "返回", Modifier.size(24.dp), MaterialTheme.colorScheme.onSurface)
            }
            Text(
                text = peerName.ifBlank { "私信" },
                modifier = Modifier.weight(1f).clickable { onAvatar() },
                color = MaterialTheme.colorScheme.onSurface, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            // An empty 44 dp box that mirrors the back button's width, so the weighted title stays
            // centered in the row.
            Spacer(Modifier.size(44.dp))
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFECEFF2)))
    }
}

/**
 * Shown only when the history has loaded and holds no messages.
 */
@Composable
private fun ChatEmptyState() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(72.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            Text("💬", fontSize = 30.sp)
        }
        Spacer(Modifier.height(14.dp))
        Text(tr("no_message"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }
}

/**
 * A text input row with red-packet, emoji and send buttons. The emoji panel's visibility is local
 * state, so it survives recompositions but not leaving the screen.
 */
@Composable
private fun ChatInputBar(
    value: String,
    onValueChange: (String) -> Unit,
    sending: Boolean,
    onSend: () -> Unit,
    onRedPacket: () -> Unit,
) {
    // isNotBlank matches the trim check in doSend, so the button and the keyboard action are
    // enabled exactly when doSend would accept the text.
    val canSend = value.isNotBlank() && !sending
    // The send button shrinks to 86% over 140 ms when disabled and grows back when text appears.
    val sendScale by animateFloatAsState(if (canSend) 1f else 0.86f, tween(140), label = "sendScale")
    val showEmoji = remember { mutableStateOf(false) }
    Column(Modifier) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFECEFF2)))
        // Bottom alignment keeps the side buttons level with the last line as the field grows.
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(8.dp)
                .navigationBarsPadding(),
            verticalAlignment = Alignment.Bottom,
        ) {
            Box(
                modifier = Modifier.size(40.dp, 42.dp).clickable { onRedPacket() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Redeem, "红包", Modifier.size(22.dp), ChatStyle.redEnd)
            }
            Box(
                modifier = Modifier.size(40.dp, 42.dp).clickable { showEmoji.value = !showEmoji.value },
                contentAlignment = Alignment.Center,
            ) {
                Text("😊", fontSize = 20.sp)
            }
            // The field grows from 42 to 96 dp. Together with maxLines = 4 on the text field, this
            // caps how tall the bar can get.
            Box(
                modifier = Modifier.weight(1f).heightIn(min = 42.dp, max = 96.dp)
                    .clip(RoundedCornerShape(21.dp))
                    .background(Color(0xFFF5F7FA)).padding(horizontal = 14.dp, vertical = 10.dp),
            ) {
                // Placeholder shown while the field is empty
                if (value.isEmpty()) {
                    Text("发消息…", color = Color(0xFF9CA3AF), fontSize = 15.sp)
                }
                BasicTextField(
                    value = value, onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                    keyboardActions = KeyboardActions(onSend = { if (canSend) onSend() }),
                    maxLines = 4,
                    cursorBrush = SolidColor(Color(0xFF34C759)),
                )
            }
            Spacer(Modifier.width(8.dp))
            // The scale only changes drawing, not layout, so the shrunken button keeps its place
            // in the row.
            Box(
                modifier = Modifier
                    .scale(sendScale)
                    .height(42.dp)
                    .widthIn(min = 64.dp)
                    .clip(RoundedCornerShape(21.dp))
                    .background(if (canSend) Color(0xFF34C759) else Color(0xFFE0E4E8))
                    .clickable(enabled = canSend) { onSend() },
                contentAlignment = Alignment.Center,
            ) {
                // The spinner replaces the label whenever any send, text or packet, is running.
                if (sending) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text("发送", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // A picked emoji is added as its label in square brackets at the end of the text, not at
        // the cursor: "hi" with label "smile" becomes "hi[smile]".
        if (showEmoji.value) {
            QfEmojiPanel(
                onPick = { label -> onValueChange(value + "[" + label + "]") },
                onClose = { showEmoji.value = false },
            )
        }
    }
}

/** Pull the avatar URL out of a stored user JSON. */
fun extractAvatar(json: String): String =
    Regex("\"avatar\"\\s*:\\s*\"([^\"]*)\"").find(json)?.groupValues?.get(1).orEmpty()

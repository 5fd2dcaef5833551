/*
 * Shows a circular avatar with an optional frame image on top, plus a shop screen that lists
 * frames in a three-column grid where each one can be bought or worn. The screen keeps the list, a
 * loading flag and a busy flag in remembered state. reload fetches the list when the screen first
 * appears and again after every successful buy or wear, so each cell's owned and wearing flags
 * always come from the server and are never changed locally. onChanged runs after each successful
 * change so the caller can refresh anything that shows the worn frame.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.FrameOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.launch

/**
 * These colours are shared by the shop cells; FPurple also marks the worn frame and colours the
 * fallback avatar glyph.
 */
private val FPurple = Color(0xFF7C5CFC)
private val FGray = Color(0xFFF5F6FA)
private val FTextMain = Color(0xFF1C1E23)
private val FTextSub = Color(0xFF8A90A0)

/** 头像 + 头像框：头像占位圆 + 可选框图叠在上方，框图略大于头像 */
@Composable
fun FramedAvatar(avatarUrl: String, frameImage: String?, size: Dp = 42.dp, onClick: (() -> Unit)? = null) {
    // The outer box is only the avatar size, so the larger frame image drawn later spills past it
    // and stays centred over the avatar without changing the layout.
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        // The click handler sits only on the inner circle, so only the avatar itself responds to
        // taps; a null onClick adds no clickable modifier at all.
        Box(
            Modifier.size(size).clip(CircleShape)
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                .background(Color(0xFFE9E5FF)),
            contentAlignment = Alignment.Center
        ) {
            // A blank URL shows a placeholder glyph instead of starting an image load.
            if (avatarUrl.isNotBlank()) {
                AsyncImage(ApiClient.absUrl(avatarUrl), contentDescription = null,
                    modifier = Modifier.fillMaxSize().clip(CircleShape), contentScale = ContentScale.Crop)
            } else {
                Text("?", color = FPurple, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
        // This is drawn after the avatar so it sits on top; at the default 42.dp it measures about
        // 59.6dp (42 × 1.42), which leaves a margin of frame artwork around the circle.
        if (!frameImage.isNullOrBlank()) {
            AsyncImage(ApiClient.absUrl(frameImage), contentDescription = null,
                modifier = Modifier.size(size * 1.42f), contentScale = ContentScale.Fit)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FrameShopScreen(onBack: () -> Unit, onChanged: () -> Unit = {}) {
    // The coroutines for buying and wearing run in this scope, so they survive recomposition and
    // are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    var list by remember { mutableStateOf<List<FrameOut>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var busy by remember { mutableStateOf(false) }

    // Both actions and the first load share this helper. On failure the old list is kept.
    // showSnackbar suspends until the message is dismissed, so after an error loading is cleared,
    // and the spinner hidden, only once the snackbar goes away.
    suspend fun reload() {
        when (val r = safeCall { Repo.api.frames() }) {
            is ApiResult.Ok -> list = r.data
            is ApiResult.Err -> snackbar.showSnackbar(r.message)
        }
        loading = false
    }

    // The Unit key means the list is fetched once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = { TopAppBar(title = { Text("头像框") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            // Nothing sets loading back to true, so later reloads keep the grid on screen and only
            // swap its contents.
            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Keying by id keeps each cell's identity stable when reload replaces the
                    // whole list.
                    items(list, key = { it.id }) { f ->
                        FrameItem(f, busy, onBuy = {
                            // busy is checked and set before the launch, so a second tap cannot
                            // buy twice.
                            if (busy) return@FrameItem
                            busy = true
                            scope.launch {
                                // busy stays true until the whole when block finishes. On success
                                // that includes the snackbar, which suspends until dismissed, then
                                // reload, so every cell stays disabled for that time.
                                when (val r = safeCall { Repo.api.buyFrame(f.id) }) {
                                    is ApiResult.Ok -> { snackbar.showSnackbar("已购入${r.data.name}"); reload(); onChanged() }
                                    is ApiResult.Err -> snackbar.showSnackbar(r.message)
                                }
                                busy = false
                            }
                        }, onWear = {
                            if (busy) return@FrameItem
                            busy = true
                            scope.launch {
                                // A successful wear shows no message; the refreshed list moves the
                                // check badge to the new frame.
                                when (val r = safeCall { Repo.api.wearFrame(f.id) }) {
                                    is ApiResult.Ok -> { reload(); onChanged() }
                                    is ApiResult.Err -> snackbar.showSnackbar(r.message)
                                }
                                busy = false
                            }
                        })
                    }
                }
            }
        }
    }
}

@Composable
internal fun FrameItem(f: FrameOut, busy: Boolean, onBuy: () -> Unit, onWear: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The 74dp box holds a 52dp placeholder, so the frame art is about 1.42 times the circle,
        // the same ratio FramedAvatar uses.
        Box(Modifier.size(74.dp), contentAlignment = Alignment.Center) {
            Box(
                Modifier.size(52.dp).clip(CircleShape).background(FGray),
                contentAlignment = Alignment.Center,
            ) { Text("头", color = FTextSub, fontSize = 18.sp) }
            if (f.image.isNotBlank()) {
                AsyncImage(ApiClient.absUrl(f.image), contentDescription = null,
                    modifier = Modifier.size(74.dp), contentScale = ContentScale.Fit)
            }
            // The check badge is pinned to the top-end corner of the 74dp box, over the frame art.
            if (f.wearing) {
                Box(
                    Modifier.align(Alignment.TopEnd).size(18.dp).clip(CircleShape).background(FPurple),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Filled.Check, null, Modifier.size(12.dp), tint = Color.White) }
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(f.name, fontSize = 12.5.sp, fontWeight = FontWeight.Medium, color = FTextMain,
            maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        val label: String; val bg: Color; val fg: Color
        // wearing is checked first, so it takes priority over owned. A frame that is neither owned
        // nor worn shows its price, for example a price of 50 shows 50 followed by the currency
        // label.
        when {
            f.wearing -> { label = "佩戴中"; bg = FPurple.copy(alpha = 0.12f); fg = FPurple }
            f.owned -> { label = "佩戴"; bg = FPurple; fg = Color.White }
            else -> { label = "${f.price} 金币"; bg = FGray; fg = FTextMain }
        }
        // Any frame that is neither owned nor worn calls onBuy; every other frame calls onWear,
        // and that includes tapping the frame already worn, which sends the wear request again.
        Box(
            Modifier.fillMaxWidth().height(28.dp).clip(RoundedCornerShape(8.dp)).background(bg)
                .clickable(enabled = !busy) { if (!f.owned && !f.wearing) onBuy() else onWear() },
            contentAlignment = Alignment.Center,
        ) { Text(label, color = fg, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold) }
    }
}

/** 重新拉取头像框列表（FrameShopBuyAction / FrameShopWearAction 用）：失败保留旧列表并提示，最后清除 loading */
internal suspend fun reload(snackbar: SnackbarHostState, list: MutableState<List<FrameOut>>, loading: MutableState<Boolean>) {
    when (val r = safeCall { Repo.api.frames() }) {
        is ApiResult.Ok -> list.value = r.data
        is ApiResult.Err -> snackbar.showSnackbar(r.message)
    }
    loading.value = false
}

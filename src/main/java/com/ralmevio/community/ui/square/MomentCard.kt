/*
 * Renders one feed post as a card: a header with avatar, name, badges, relative time, channel tag,
 * pending marker and overflow menu, then an optional title, collapsible text, image grid and
 * inline video, then a like/comment footer. MomentCard keeps only local UI state (menu, image
 * viewer list and index, video flag) and hands every data-changing action to the caller's
 * callbacks. Tapping a grid image fills viewerImages and viewerIndex, which opens
 * ImageViewerDialog after the card, and tapping the video area sets showVideo for
 * VideoViewerDialog. ImageGrid and VideoPlayer resolve media paths through ApiClient.absUrl, and
 * timeAgo turns the post's timestamp string into a short relative label.
 */
package com.ralmevio.community.ui.square

import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.ui.common.ImageViewerDialog
import com.ralmevio.community.ui.common.LevelBadge
import com.ralmevio.community.ui.common.VideoViewerDialog
import com.ralmevio.community.ui.common.VipBadge
import com.ralmevio.community.ui.common.RalmevioAvatar
import com.ralmevio.community.ui.theme.BrandBlue

/**
 * Like, delete and report only invoke callbacks and never change m here, so the heart icon and
 * counts update only when the caller recomposes with a new MomentOut.
 */
@Composable
fun MomentCard(
    m: MomentOut,
    myId: Int,
    onLike: () -> Unit,
    onDelete: () -> Unit,
    onOpenDetail: () -> Unit,
    onOpenUser: (Int) -> Unit = {},
    onReport: () -> Unit = {},
) {
    var menuOpen by remember { mutableStateOf(false) }
    // A non-empty list doubles as the "viewer open" flag: dismissing resets it to emptyList()
    // instead of using a separate boolean.
    var viewerImages by remember { mutableStateOf<List<String>>(emptyList()) }
    var viewerIndex by remember { mutableIntStateOf(0) }
    var showVideo by remember { mutableStateOf(false) }

    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        shape = RoundedCornerShape(14.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        // The whole body opens the detail screen, except where an inner clickable (avatar, menu,
        // expand toggle, images, video, like row) handles the tap itself.
        Column(Modifier.clickable { onOpenDetail() }.padding(14.dp)) {
            // 头部
            Row(verticalAlignment = Alignment.CenterVertically) {
                RalmevioAvatar(
                    url = m.avatar, size = 42.dp,
                    levelEffect = m.levelEffect, isVip = m.isVip,
                    onClick = { onOpenUser(m.userId) },
                )
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A blank or whitespace-only nickname falls back to the username.
                        Text(
                            text = m.nickname.ifBlank { m.username },
                            fontSize = 14.sp, fontWeight = FontWeight.Bold,
                            color = Color(0xFF1B2545),
                        )
                        Spacer(Modifier.width(6.dp))
                        LevelBadge(m.level, m.levelEffect)
                        // The gap is added together with the badge, so non-VIP rows end without
                        // trailing space.
                        if (m.isVip) { Spacer(Modifier.width(4.dp)); VipBadge() }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = timeAgo(m.createdAt), fontSize = 11.sp, color = Color(0xFF9AA3B5))
                        if (m.channelName.isNotBlank()) {
                            Spacer(Modifier.width(6.dp))
                            Box(
                                Modifier.clip(RoundedCornerShape(4.dp))
                                    .background(Color(0xFFEAF0FF))
                                    .padding(horizontal = 5.dp, vertical = 1.dp),
                            ) {
                                Text("#${m.channelName}", fontSize = 10.sp, color = BrandBlue)
                            }
                        }
                        // Only the exact status "pending" shows the orange marker; any other
                        // status shows nothing.
                        if (m.status == "pending") {
                            Spacer(Modifier.width(6.dp))
                            Text("审核中", fontSize = 10.sp, color = Color(0xFFFF9800))
                        }
                    }
                }
                // 菜单
                Box {
                    IconButton(onClick = { menuOpen = true }) {
                        Icon(Icons.Filled.MoreHoriz, "更多", tint = Color(0xFF9AA3B5))
                    }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        // Delete is offered only on the viewer's own posts, while report is always
                        // shown; both items close the menu before firing their callback.
                        if (m.userId == myId) {
                            DropdownMenuItem(text = { Text("删除") }, onClick = { menuOpen = false; onDelete() })
                        }
                        DropdownMenuItem(text = { Text("举报") }, onClick = { menuOpen = false; onReport() })
                    }
                }
            }

            // 标题
            if (m.title.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                Text(m.title, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1B2545))
            }
            // 正文
            if (m.content.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                // Text longer than 45 characters is cut: a 60-character body shows its first 45
                // plus an ellipsis and a toggle, while a body of exactly 45 shows in full with no
                // toggle.
                val isLong = m.content.length > 45
                // Keyed on m.id, so the expanded flag resets when this slot is reused for a
                // different moment.
                var expanded by remember(m.id) { mutableStateOf(false) }
                Text(
                    text = if (isLong && !expanded) m.content.take(45) + "…" else m.content,
                    fontSize = 14.5.sp, lineHeight = 21.sp, color = Color(0xFF2C3550),
                )
                if (isLong) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = if (expanded) "收起" else "查看详情",
                        fontSize = 13.sp,
                        color = BrandBlue,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.clickable { expanded = !expanded },
                    )
                }
            }

            // 图片
            if (m.images.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                // The grid reports the tapped index into the full list, and that list is copied
                // into viewer state so the dialog can page through every image.
                ImageGrid(m.images, onImageClick = { i ->
                    viewerImages = m.images
                    viewerIndex = i
                })
            }

            // 视频
            if (m.videos.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                // 点击后弹出全屏播放
                Box(
                    Modifier.clickable { showVideo = true },
                ) {
                    // Only the first video is played inline; the wrapping Box turns a tap into the
                    // full-screen dialog.
                    VideoPlayer(url = m.videos.first(), height = 200.dp)
                }
            }

            // 底部操作栏
            Spacer(Modifier.height(12.dp))
            HorizontalDivider(color = Color(0xFFEEF1F6))
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Like and comment rows each take weight 1f, splitting the footer width evenly;
                // the comment row opens the detail screen just as the card body does.
                Row(
                    modifier = Modifier.weight(1f).clickable { onLike() },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        if (m.liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        null,
                        modifier = Modifier.size(20.dp),
                        tint = if (m.liked) Color(0xFFF44336) else Color(0xFF9AA3B5),
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(m.likeCount.toString(), fontSize = 12.sp, color = Color(0xFF9AA3B5))
                }
                Row(
                    modifier = Modifier.weight(1f).clickable { onOpenDetail() },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Filled.ChatBubbleOutline, null,
                        modifier = Modifier.size(19.dp), tint = Color(0xFF9AA3B5),
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(m.commentCount.toString(), fontSize = 12.sp, color = Color(0xFF9AA3B5))
                }
            }
        }
    }

    // 图片全屏查看器
    if (viewerImages.isNotEmpty()) {
        ImageViewerDialog(
            images = viewerImages,
            startIndex = viewerIndex,
            onDismiss = { viewerImages = emptyList() },
        )
    }

    // 视频全屏播放
    if (showVideo && m.videos.isNotEmpty()) {
        VideoViewerDialog(url = m.videos.first(), onDismiss = { showVideo = false })
    }
}

/**
 * Layout depends on count: one image spans the full width at 200dp, two sit side by side at 130dp,
 * and three or more form a three-column grid of square cells capped at three rows. With a null
 * onImageClick no image is clickable, and an empty list reaches the grid branch and draws an empty
 * column.
 */
@Composable
fun ImageGrid(images: List<String>, onImageClick: ((Int) -> Unit)? = null) {
    when (images.size) {
        1 -> AsyncImage(
            model = ApiClient.absUrl(images[0]), contentDescription = null,
            modifier = Modifier.fillMaxWidth().height(200.dp)
                .clip(RoundedCornerShape(10.dp))
                .then(if (onImageClick != null) Modifier.clickable { onImageClick(0) } else Modifier),
            contentScale = ContentScale.Crop,
        )
        2 -> Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            images.forEachIndexed { i, url ->
                AsyncImage(
                    model = ApiClient.absUrl(url), contentDescription = null,
                    modifier = Modifier.weight(1f).height(130.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .then(if (onImageClick != null) Modifier.clickable { onImageClick(i) } else Modifier),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        else -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Chunks of three form rows and take(3) keeps at most nine images; with 12 images,
            // indices 9 to 11 are never drawn.
            images.chunked(3).take(3).forEachIndexed { r, row ->
                val rowStart = r * 3
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    row.forEachIndexed { j, url ->
                        val globalIdx = rowStart + j
                        AsyncImage(
                            model = ApiClient.absUrl(url), contentDescription = null,
                            modifier = Modifier.weight(1f).aspectRatio(1f)
                                .clip(RoundedCornerShape(8.dp))
                                .then(if (onImageClick != null) Modifier.clickable { onImageClick(globalIdx) } else Modifier),
                            contentScale = ContentScale.Crop,
                        )
                    }
                    // Short last rows are padded with weighted spacers so cells keep one-third
                    // width; 7 images leave one image and two spacers in row three.
                    repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

@Composable
fun VideoPlayer(url: String, height: Dp = 200.dp) {
    val context = LocalContext.current
    // AndroidView runs its factory only once per instance, so keying on url rebuilds the VideoView
    // when a different video is passed.
    key(url) { AndroidView(
        factory = { c ->
            VideoView(c).apply {
                setVideoURI(android.net.Uri.parse(ApiClient.absUrl(url)))
                // Playback starts as soon as the source is prepared and plays once without
                // looping.
                setOnPreparedListener { mp -> mp.isLooping = false; start() }
                val controller = MediaController(c)
                // The media controller is anchored to the VideoView itself so its controls appear
                // over the player.
                controller.setAnchorView(this)
                setMediaController(controller)
            }
        },
        modifier = Modifier.fillMaxWidth().height(height)
            .clip(RoundedCornerShape(10.dp))
            .background(Color.Black),
    ) }
}

/**
 * An empty or blank input returns an empty string before any parsing.
 */
fun timeAgo(iso: String): String {
    if (iso.isBlank()) return ""
    return try {
        // The timestamp is parsed as an offset date-time after every "Z" is rewritten as "+00:00",
        // then taken as epoch milliseconds.
        val ms = java.time.OffsetDateTime.parse(iso.replace("Z", "+00:00")).toInstant().toEpochMilli()
        val d = System.currentTimeMillis() - ms
        // Thresholds use integer division, so 90 minutes (5,400,000 ms) reads as 1 hour, 59
        // seconds as the just-now label, and a future time also gives a negative d that falls into
        // the just-now branch.
        when {
            d < 60_000 -> "刚刚"
            d < 3_600_000 -> "${d / 60_000}分钟前"
            d < 86_400_000 -> "${d / 3_600_000}小时前"
            // Anything from seven days on shows the first ten characters, the date part of an ISO
            // string.
            d < 604_800_000 -> "${d / 86_400_000}天前"
            else -> iso.take(10)
        }
    } catch (e: Exception) {
        // Text without an offset is read as a local date-time in UTC and always shown in whole
        // days, so one only a few hours old reads as 0 days; if this parse also fails, the first
        // ten characters are shown.
        try {
            val d = java.time.LocalDateTime.parse(iso).atZone(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()
            val days = (System.currentTimeMillis() - d) / 86_400_000
            "${days}天前"
        } catch (e2: Exception) { iso.take(10) }
    }
}

/*
 * Draws a circular avatar with an optional colored ring behind it and an optional decorative frame
 * image over it. The outer Box is FRAME_SCALE times the avatar size when frameUrl is non-blank,
 * which leaves room for the frame to extend past the avatar, and otherwise the avatar plus any
 * ring. The ring, avatar and frame
 * are centered and stacked in that order, so each later child draws above the earlier ones. The
 * avatar loads through Coil, showing a tinted circle while loading and the default drawable on
 * error. qfFrameBoxSize lets callers reserve the same framed size.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.ralmevio.community.R
import com.ralmevio.community.data.ApiClient
import androidx.compose.foundation.border
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor

/**
 * Frame box size relative to the avatar: a 56dp avatar gets a 81.2dp box.
 */
private const val FRAME_SCALE = 1.45f

@Composable
fun QfFrameAvatar(
    avatarUrl: String?,
    frameUrl: String?,
    size: Dp = 56.dp,
    ringWidth: Dp = 2.dp,
    ringColor: Color = Color.White,
    placeholderText: String = "德",
    onClick: (() -> Unit)? = null,
) {
    val hasFrame = !frameUrl.isNullOrBlank()
    val outerDiameter = if (hasFrame) size * FRAME_SCALE else if (ringWidth > 0.dp) size + ringWidth * 2 else size
    // Avatar diameter plus ringWidth on each side, so 56dp with 2dp gives 60dp and the ring shows
    // as a border behind the avatar.
    val ring = ringWidth * 2 + size

    val clickable = onClick != null
    // Remembered so the same source survives recomposition; with indication set to null, a tap
    // shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(outerDiameter)
            .then(
                if (clickable) Modifier.clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick!!,
                ) else Modifier,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A zero ringWidth draws no ring at all.
        if (ringWidth > 0.dp) {
            Box(
                Modifier
                    .size(ring)
                    .clip(CircleShape)
                    .background(ringColor),
            )
        }
        // Null or blank URLs skip the network request and show the default drawable.
        if (!avatarUrl.isNullOrBlank()) {
            val context = LocalContext.current
            val request = ImageRequest.Builder(context)
                .data(ApiClient.absUrl(avatarUrl))
                .crossfade(true)
                .build()
            SubcomposeAsyncImage(
                model = request,
                contentDescription = null,
                modifier = Modifier.size(size).clip(CircleShape),
                contentScale = ContentScale.Crop,
                loading = { Box(Modifier.size(size).clip(CircleShape).background(QfSpec.BRAND_LIGHT)) },
                error = {
                    Image(
                        painter = painterResource(R.drawable.avatar_default),
                        contentDescription = null,
                        modifier = Modifier.size(size).clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                },
            )
        } else {
            Image(
                painter = painterResource(R.drawable.avatar_default),
                contentDescription = null,
                modifier = Modifier.size(size).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
        // Drawn last so the frame overlays the avatar, and Fit keeps the whole frame inside the
        // outer box.
        if (hasFrame) {
            AsyncImage(
                model = ApiClient.absUrl(frameUrl),
                contentDescription = "头像框",
                modifier = Modifier.size(outerDiameter),
                contentScale = ContentScale.Fit,
            )
        }
    }
}

/**
 * Equals the outer Box size only for a framed avatar, because unframed ones use the avatar size
 * plus any ring.
 */
fun qfFrameBoxSize(avatarSize: Dp): Dp = avatarSize * FRAME_SCALE

/**
 * 用户头像：VIP 且 rainbow 时彩虹描边，否则按等级特效描边（blue / gold / aurora）。
 */
@Composable
fun RalmevioAvatar(
    url: String?,
    size: Dp = 42.dp,
    levelEffect: String = "normal",
    isVip: Boolean = false,
    rainbow: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    val ring: Brush? = when {
        isVip && rainbow -> Brush.sweepGradient(listOf(Color(0xFFFF4D6D), Color(0xFFF59E0B), Color(0xFF34C759), Color(0xFF3B82F6), Color(0xFF8B5CF6), Color(0xFFFF4D6D)))
        levelEffect == "blue" -> SolidColor(Color(0xFF3B82F6))
        levelEffect == "gold" -> SolidColor(Color(0xFFF59E0B))
        levelEffect == "aurora" -> Brush.sweepGradient(listOf(Color(0xFF22D3EE), Color(0xFFA78BFA), Color(0xFF34D399), Color(0xFF22D3EE)))
        else -> null
    }
    Box(contentAlignment = Alignment.Center) {
        QfFrameAvatar(avatarUrl = url, frameUrl = null, size = size, ringWidth = 0.dp, onClick = onClick)
        if (ring != null) Box(Modifier.matchParentSize().border(2.dp, ring, CircleShape))
    }
}

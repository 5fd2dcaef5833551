/*
 * Shared Compose pieces for the "mine" page: a stats card of equal-width tappable cells, menu rows
 * with an inset divider, a membership card and a layered avatar. Each tappable element remembers
 * its own MutableInteractionSource and passes it both to qfPressModifier and to clickable with
 * indication null, so press feedback comes through qfPressModifier instead of the default ripple.
 * The composables share no state; callers pass in the data and click lambdas.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient

/**
 * 「我的」页共享组件。
 */

@Composable
fun QfMineStatsCard(
    items: List<Triple<String, String, () -> Unit>>,
    cornerRadius: Int = 20,
    modifier: Modifier = Modifier,
) {
    // The negative y offset draws the card 24dp higher so it overlaps what sits above it, with
    // only the top corners rounded; offset does not change the measured size, so the 24dp gap
    // below stays. The two padding calls add up: 10dp on the sides, 22dp on top and 18dp at the
    // bottom.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .offset(y = (-24).dp)
            .clip(RoundedCornerShape(topStart = cornerRadius.dp, topEnd = cornerRadius.dp))
            .background(wpCardBg())
            .padding(horizontal = 10.dp, vertical = 0.dp)
            .padding(top = 22.dp, bottom = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each Triple is read as value, label and click handler. A divider goes before every cell
        // except the first, so three items give two dividers, and an empty list renders an empty
        // card.
        items.forEachIndexed { idx, (value, label, onClick) ->
            if (idx > 0) {
                Box(Modifier.width(1.dp).height(28.dp).background(Color(0xFFEFEFEF)))
            }
            // 每格单独的按压反馈。
            val psrc = androidx.compose.runtime.remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
            // weight(1f) splits the width left after the 1dp dividers evenly, so three items give
            // three equal columns.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .then(qfPressModifier(psrc))
                    .clickable(interactionSource = psrc, indication = null, onClick = onClick)
                    .padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Both texts are held to one line with maxLines = 1.
                Text(value, color = Color(0xFFFF0000), fontSize = 24.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Spacer(Modifier.height(6.dp))
                Text(label, color = Color(0xFF6B7681), fontSize = 13.sp, maxLines = 1)
            }
        }
    }
}

/**
 * A full-width tappable row with a leading icon, a bold title that takes the spare width, optional
 * trailing text and an optional arrow.
 */
@Composable
fun QfMenuRow(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit,
    iconTint: Color? = null,
    trailing: String? = null,
    showArrow: Boolean = true,
) {
    val psrc = androidx.compose.runtime.remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
    Row(
        modifier = Modifier.fillMaxWidth()
            .then(qfPressModifier(psrc))
            .clickable(interactionSource = psrc, indication = null, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null iconTint falls back to the default grey.
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(22.dp),
            tint = iconTint ?: Color(0xFF6B7681))
        Spacer(Modifier.width(12.dp))
        // The title takes the remaining width with weight(1f) and ends in an ellipsis, so long
        // titles never push the trailing text or arrow off the row.
        Text(title, color = Color(0xFF1B1F23), fontSize = 15.sp, fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f))
        // Null or blank trailing text is skipped together with its spacer, so the arrow then sits
        // straight after the title.
        if (!trailing.isNullOrBlank()) {
            Text(trailing, color = Color(0xFF9CA3AF), fontSize = 13.sp, maxLines = 1)
            Spacer(Modifier.width(6.dp))
        }
        if (showArrow) Text("›", color = Color(0xFFC7CDD4), fontSize = 18.sp, maxLines = 1)
    }
}

@Composable
fun QfMenuDivider() {
    // The 20dp side padding matches QfMenuRow's horizontal padding, so the line starts level with
    // the row's icon.
    Box(Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(1.dp).background(Color(0xFFF9F9F9)))
}

@Composable
fun QfVipCard(isVip: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // 渐变卡片 + 右侧药丸按钮。
    val gGold = Color(0xFF2A2418); val gGoldDeep = Color(0xFF1A1710)
    val gold = Color(0x99D8B875); val goldHi = Color(0xFFD8B875)
    // The outer 16/10dp padding is applied before the press modifier, clip and clickable, so the
    // margin stays outside the rounded, pressable area. The inner padding comes after and sits
    // inside it.
    val src = androidx.compose.runtime.remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .then(qfPressModifier(src))
            .clip(RoundedCornerShape(14.dp))
            .background(Brush.horizontalGradient(listOf(gGold, gGoldDeep)))
            .clickable(interactionSource = src, indication = null, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)) {
            // isVip switches all three labels together: the title, the subtitle and the pill text.
            Text(
                if (isVip) "小德会员" else "开通小德会员",
                color = goldHi, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1,
            )
            Spacer(Modifier.height(3.dp))
            Text(
                if (isVip) "会员特权已生效"
                else "解锁专属标识与更多特权",
                color = gold, fontSize = 11.5.sp, maxLines = 1,
            )
        }
        // The pill is drawn only. It has no click handler of its own, so taps on it reach the
        // card's clickable.
        Box(
            modifier = Modifier.clip(RoundedCornerShape(12.dp))
                .background(goldHi)
                .padding(horizontal = 12.dp, vertical = 5.dp),
        ) {
            Text(
                if (isVip) "查看权益" else "立即开通",
                color = gGold, fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** 头像 + 头像框叠加，均居中放置。 */
@Composable
fun QfMineAvatar(
    avatarUrl: String?,
    frameUrl: String?,
    boxSize: Dp = 90.dp,
) {
    // Later children draw on top, all centred in boxSize: a 62dp backing circle, then the 56dp
    // avatar, then the 84dp frame. With the default 90dp every layer fits.
    Box(modifier = Modifier.size(boxSize), contentAlignment = Alignment.Center) {
        // 底层圆形衬底（比头像大一圈）
        Box(modifier = Modifier.size(62.dp).clip(CircleShape).background(wpCardBg()))
        // 头像底座
        Box(
            modifier = Modifier.size(56.dp).clip(CircleShape)
                .background(Color(0xFFE8EAED)),
            contentAlignment = Alignment.Center,
        ) {
            // A null or blank avatar URL shows a placeholder character on the grey base instead of
            // loading an image. Otherwise the URL goes through ApiClient.absUrl before loading.
            if (!avatarUrl.isNullOrBlank()) {
                AsyncImage(
                    model = ApiClient.absUrl(avatarUrl),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize().clip(CircleShape),
                )
            } else {
                Text("头", color = Color(0xFF9CA3AF), fontSize = 20.sp)
            }
        }
        // 头像框叠加（覆盖在头像上层）
        if (!frameUrl.isNullOrBlank()) {
            // Fit keeps the frame image's aspect ratio inside 84dp, and the frame is drawn only
            // when frameUrl is not blank.
            AsyncImage(
                model = ApiClient.absUrl(frameUrl),
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.size(84.dp),
            )
        }
    }
}

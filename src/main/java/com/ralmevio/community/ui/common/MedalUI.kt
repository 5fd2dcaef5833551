/*
 * Renders user medals and badges in Compose. CloudMedalIcon is the single drawing path: it looks a
 * code up in MedalStore and picks a remote image, a bundled drawable or a tinted placeholder
 * circle, and the other icon functions forward to it. MedalRow builds an ordered list of codes
 * from role tags, VIP status and the user's medals, and lays them out after an optional honor
 * pill. OwnedCheck draws a separate green check, and toArt maps a CloudMedal into a MedalArt.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralmevio.community.R
import com.ralmevio.community.data.ApiClient

/** 统一角标尺寸 */
val MEDAL_SIZE = 15.dp

/** 绘制一个徽章：优先用云端给的 imageUrl，无图则用本地资源兜底，再无则画占位圆 */
@Composable
fun CloudMedalIcon(code: String, size: Dp = MEDAL_SIZE, modifier: Modifier = Modifier) {
    // m is nullable, and with no entry every later field falls back to a default, so an unknown
    // code with no drawable mapping ends as the placeholder circle.
    val m = MedalStore.get(code)
    // Keyed on Unit, so this runs once when the icon enters composition, not on each recomposition
    // or when code changes.
    LaunchedEffect(Unit) { MedalStore.ensureLoaded() }
    val img = m?.imageUrl.orEmpty()
    val kind = m?.kind ?: "normal"
    // The code itself is matched first, then the entry's kind, so a cloud medal of kind "vip"
    // still gets the VIP drawable. With no entry, kind is "normal", which maps to null.
    val fb = when (code) {
        "official" -> R.drawable.badge_official
        "staff"    -> R.drawable.tag_official
        "vip"      -> R.drawable.badge_vip_new
        else -> when (kind) {
            "official" -> R.drawable.badge_official
            "staff"    -> R.drawable.tag_official
            "vip"      -> R.drawable.badge_vip_new
            else       -> null
        }
    }
    val name = m?.name ?: code
    // Precedence is a non-blank image URL, then the bundled drawable, then the placeholder. Images
    // are limited by height only, so wide artwork keeps its aspect ratio, while the placeholder is
    // a square of the given size.
    when {
        img.isNotBlank() -> AsyncImage(
            model = ApiClient.absUrl(img), contentDescription = name,
            modifier = modifier.height(size), contentScale = ContentScale.Fit
        )
        fb != null -> Image(
            painter = painterResource(fb), contentDescription = name,
            modifier = modifier.height(size), contentScale = ContentScale.Fit
        )
        else -> Box(modifier = modifier.size(size).clip(CircleShape)
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)))
    }
}

/** 返回一个勋章图标 */
@Composable
fun VBadge(kind: String, size: Dp = MEDAL_SIZE, modifier: Modifier = Modifier) =
    CloudMedalIcon(kind, size, modifier)

@Composable
fun TechMedal(code: String, size: Dp = MEDAL_SIZE, animated: Boolean = false, modifier: Modifier = Modifier) =
    CloudMedalIcon(code, size, modifier)

/**
 * 勋章组装：左=头衔 右=徽章。
 * 来源：role 内置(official/staff/tech) + vip + user.medals(MedalStore 云端徽章)。
 */
@Composable
fun MedalRow(
    roleTag: String = "", isVip: Boolean = false, medals: List<String> = emptyList(),
    honor: String = "",
    size: Dp = MEDAL_SIZE, gap: Dp = 3.dp, modifier: Modifier = Modifier
) {
    // roleTag is a comma-separated list whose entries are trimmed with blanks dropped, e.g. "
    // tech, official ," gives [tech, official].
    val tags = roleTag.split(",").map { it.trim() }.filter { it.isNotBlank() }
    val list = mutableListOf<String>()
    // Built-in badges always appear in the fixed order official, staff, tech, vip, whatever order
    // roleTag uses, so the example above yields [official, tech].
    if (tags.contains("official")) list.add("official")
    if (tags.contains("staff"))    list.add("staff")
    if (tags.contains("tech"))     list.add("tech")
    if (isVip) list.add("vip")
    // user.medals 中其余徽章，去重，最多 4 个
    val extra = medals.filter { tag -> tag.isNotBlank() && !list.contains(tag) }
        .distinct().take(4)

    Row(verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start, modifier = modifier) {
        // A blank honor skips both the pill and its trailing gap.
        if (honor.isNotBlank()) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
                    .padding(horizontal = 5.dp, vertical = 1.dp)
            ) {
                Text(
                    text = honor.take(6),
                    fontSize = 9.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.primary,
                    lineHeight = 11.sp
                )
            }
            Spacer(Modifier.width(gap))
        }
        list.forEachIndexed { i, tag ->
            CloudMedalIcon(tag, size)
            // Gaps go only between icons and never after the last one.
            if (i < list.lastIndex) Spacer(Modifier.width(gap))
        }
        // A single gap separates the built-in group from the extra group, only when both are
        // non-empty.
        if (list.isNotEmpty() && extra.isNotEmpty()) Spacer(Modifier.width(gap))
        extra.forEachIndexed { i, tag ->
            CloudMedalIcon(tag, size)
            if (i < extra.lastIndex) Spacer(Modifier.width(gap))
        }
    }
}

/** 大尺寸预览 */
@Composable
fun MedalBigPreview(code: String, size: Dp = 96.dp, animated: Boolean = true) =
    CloudMedalIcon(code, size)

/** 已拥有的"✓" */
@Composable
fun OwnedCheck(size: Dp = 18.dp) {
    Box(
        modifier = Modifier.size(size).clip(CircleShape).background(Color(0xFF22C55E)),
        contentAlignment = Alignment.Center
    ) {
        // The glyph is scaled to 60% of the box, e.g. 18.dp gives 10.8.sp.
        Text(text = "✓", color = Color.White, fontSize = (size.value * 0.6f).sp,
            fontWeight = FontWeight.Bold)
    }
}

/** 转换为 MedalArt，名称为空时用 code */
internal fun CloudMedal.toArt(): MedalArt = MedalArt(code, name.ifBlank { code }, price, animated, desc)

/** VIP 徽章（= VBadge("vip")） */
@Composable
fun VipBadge(size: Int = 16) = VBadge("vip", size.dp)

/** 等级徽章：Lv.n，颜色随等级特效（blue / gold / aurora） */
@Composable
fun LevelBadge(level: Int, levelEffect: String) {
    val bg = when (levelEffect) {
        "blue" -> Color(0xFF3B82F6)
        "gold" -> Color(0xFFF59E0B)
        "aurora" -> Color(0xFF8B5CF6)
        else -> Color(0xFF9CA3AF)
    }
    Box(
        Modifier.padding(start = 4.dp).clip(RoundedCornerShape(4.dp)).background(bg)
            .padding(horizontal = 4.dp, vertical = 1.dp)
    ) { Text("Lv.$level", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold) }
}

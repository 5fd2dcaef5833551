/*
 * Renders a single-choice poll card from a server-supplied PollOut, switching between a selectable
 * option list and a read-only results list. PollCard keeps two local states, the draft selection
 * keyed by poll.id and a submitting flag keyed by the poll, and passes per-row values down to
 * PollOptionRow or PollResultBar. A vote leaves the card only through onVote. The card never
 * changes myOptionId itself, so results appear only once the caller supplies a PollOut whose
 * myOptionId is non-null. Percent labels go through fmtPct.
 */
package com.ralmevio.community.ui.common

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.data.PollOptionOut
import com.ralmevio.community.data.PollOut
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 投票卡片。
 *
 * 题目 + 选项（未投票前为单选，已投票或已结束时为百分比结果条）+ 底部参与人数与「提交投票」。
 *
 * 交互：
 *  - 未投票 & 未结束：单选圆点可选，点「提交投票」回传 [onVote]；
 *  - 已投票 / 已结束：选项切换为结果进度条（我投的项左侧带 ✓、用品牌紫标出）。
 *
 * 整卡直接使用服务端的 percent / totalVotes / myOptionId，不做客户端聚合。
 */
private val PollPurple = Color(0xFF7C5CFC)      // 选中/强调
private val PollPurpleDeep = Color(0xFF6A46F5)  // 提交按钮深紫
private val PollPurpleLight = Color(0xFFF3F0FF) // 选中态浅底 / 「单选」角标底
private val PollGrayBg = Color(0xFFF7F8FA)      // 选项与结果条灰底
private val PollDivider = Color(0x0F000000)     // 极浅分隔线
private val PollTextMain = Color(0xFF1C1E23)
private val PollTextSub = Color(0xFF8A90A0)

/**
 * The draft is keyed by poll.id, so it resets only when a different poll is shown; recomposing the
 * same poll with new counts keeps it but clears the submitting flag. The draft starts from
 * myOptionId, or -1 when the user has not voted.
 */
@Composable
fun PollCard(
    poll: PollOut,
    onVote: (optionId: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // 单选草稿：仅本地预选；-1 表示未选。
    var selected by remember(poll.id) { mutableStateOf(poll.myOptionId ?: -1) }
    // Set once the submit button is tapped. While it is true, option taps are ignored and the
    // button stays disabled with its "提交中…" label. It is keyed by the whole poll, so when the
    // caller supplies a changed poll (say, reloaded after a failed vote) voting opens again.
    var submitting by remember(poll) { mutableStateOf(false) }
    val hasVoted = poll.myOptionId != null
    // Voting is offered only when both conditions hold, so an ended poll shows results even if the
    // user never voted.
    val canVote = !hasVoted && !poll.ended

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(wpCardBg())
            .padding(start = 18.dp, end = 18.dp, top = 16.dp, bottom = 16.dp),
    ) {
        // —— 题目行 + 右侧「单选 / 已投票」角标 ——
        Row(verticalAlignment = Alignment.Top) {
            Text(
                text = poll.question,
                color = PollTextMain,
                fontSize = 15.5.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(10.dp))
            // Ended wins over voted: an ended poll shows "已结束" in sub-gray on gray whether or not
            // the user voted. Voted and open polls share the purple-on-light style.
            val chipText = when {
                poll.ended -> "已结束"
                hasVoted -> "已投票"
                else -> "单选"
            }
            val chipFg = when {
                poll.ended -> PollTextSub
                hasVoted -> PollPurple
                else -> PollPurple
            }
            val chipBg = when {
                poll.ended -> PollGrayBg
                else -> PollPurpleLight
            }
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(chipBg)
                    .padding(horizontal = 8.dp, vertical = 3.dp),
            ) {
                Text(
                    text = chipText,
                    color = chipFg,
                    fontSize = 10.5.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // —— 选项区：未投票可单选 / 已投票显示百分比结果条 ——
        if (canVote) {
            // A row counts as checked when its id equals the draft. Spacers go only between rows,
            // so the last row has none.
            poll.options.forEachIndexed { idx, opt ->
                PollOptionRow(
                    text = opt.text,
                    checked = selected == opt.id,
                    onClick = { if (!submitting) selected = opt.id },
                )
                if (idx != poll.options.lastIndex) Spacer(Modifier.height(9.dp))
            }
        } else {
            // An option is marked as the user's only when they voted and its id matches
            // myOptionId. On an ended poll without a vote, no row is marked and every fill is
            // gray.
            poll.options.forEachIndexed { idx, opt ->
                val mine = hasVoted && opt.id == poll.myOptionId
                PollResultBar(
                    text = opt.text,
                    percent = opt.percent,
                    mine = mine,
                    ended = poll.ended,
                )
                if (idx != poll.options.lastIndex) Spacer(Modifier.height(9.dp))
            }
        }

        Spacer(Modifier.height(14.dp))

        // —— 极浅分隔线 ——
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(PollDivider),
        )

        Spacer(Modifier.height(11.dp))

        // —— 底部：参与人数 + 「提交投票」按钮 ——
        Row(verticalAlignment = Alignment.CenterVertically) {
            val voteLabel = when {
                // Zero or a negative total both show the "no participants" label; otherwise the
                // raw count is inserted.
                poll.totalVotes <= 0 -> "暂无参与"
                else -> "共 ${poll.totalVotes} 人参与"
            }
            Text(
                text = voteLabel,
                color = PollTextSub,
                fontSize = 11.5.sp,
                modifier = Modifier.weight(1f),
            )
            if (canVote) {
                // The initial draft of -1 fails the positive check, so the button stays disabled
                // until an option is picked. It also disables once submitting starts, which blocks
                // a second onVote until the caller supplies a changed poll.
                val enabled = selected > 0 && !submitting
                Box(
                    modifier = Modifier
                        .height(34.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(if (enabled) PollPurpleDeep else Color(0xFFD9D5F2))
                        .clickable(enabled = enabled) {
                            // The flag is set before the callback so the next recomposition
                            // already shows the disabled "提交中…" state, whatever the caller does
                            // next.
                            submitting = true
                            onVote(selected)
                        }
                        .padding(horizontal = 20.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = if (submitting) "提交中…" else "提交投票",
                        color = if (enabled) Color.White else Color(0xFF9C98C0),
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/** 单条可选选项（未投票态）：单选圆点 + 文本，选中高亮紫色。 */
@Composable
private fun PollOptionRow(
    text: String,
    checked: Boolean,
    onClick: () -> Unit,
) {
    // 选中瞬间：圆点缩放 + 行底色/前景色平滑过渡。
    val radioScale by animateFloatAsState(
        targetValue = if (checked) 1f else 0.88f,
        animationSpec = tween(170),
        label = "pollRadioScale",
    )
    // Background and text color share the radio's 170 ms tween, so when the draft moves, one row
    // fades out as the other fades in.
    val rowBg by animateColorAsState(
        targetValue = if (checked) PollPurpleLight else PollGrayBg,
        animationSpec = tween(170),
        label = "pollRowBg",
    )
    val rowFg by animateColorAsState(
        targetValue = if (checked) PollPurple else PollTextMain,
        animationSpec = tween(170),
        label = "pollRowFg",
    )
    // The whole row is the click target, not just the radio, and clickable comes after clip so the
    // ripple keeps the rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(9.dp))
            .background(rowBg)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 选中：紫色实心圆 + 白色 ✓；未选：空心灰环。圆点跟随 checked 缩放。
        Box(
            modifier = Modifier
                .size(19.dp)
                .scale(radioScale)
                .clip(CircleShape)
                .background(if (checked) PollPurple else Color.White)
                .border(
                    width = if (checked) 0.dp else 1.5.dp,
                    color = if (checked) PollPurple else Color(0xFFC9CED8),
                    shape = CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Unchecked, the radio is a white circle with a 1.5 dp gray border; checked, it fills
            // purple with no border and shows the white check.
            if (checked) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(12.dp),
                )
            }
        }
        Spacer(Modifier.width(10.dp))
        Text(
            text = text,
            color = rowFg,
            fontSize = 13.5.sp,
            fontWeight = if (checked) FontWeight.SemiBold else FontWeight.Normal,
            lineHeight = 19.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 结果条（已投票/已结束态）：灰底容器 + 百分比填充，选项名叠放左侧、百分比右侧。 */
@Composable
private fun PollResultBar(
    text: String,
    percent: Float,
    mine: Boolean,
    ended: Boolean,
) {
    // 进度条填充与百分比数字：随服务端数据平滑过渡（520ms），避免数值跳变生硬。
    val targetFrac = (percent / 100f).coerceIn(0f, 1f)
    // percent is on a 0–100 scale, so dividing and clamping gives a valid width fraction. For
    // example, 37.5 fills 0.375 of the bar, 120 fills it fully and -3 leaves it empty. On first
    // composition the animated value starts at its target, so the 520 ms transition plays only
    // when percent later changes.
    val fillFrac by animateFloatAsState(
        targetValue = targetFrac,
        animationSpec = tween(durationMillis = 520),
        label = "pollBarFill",
    )
    // The label animates the unclamped percent separately, so the text can show a value the
    // clamped bar does not reach.
    val animPercent by animateFloatAsState(
        targetValue = percent,
        animationSpec = tween(durationMillis = 520),
        label = "pollBarPct",
    )
    // 填充色：我投的紫色实心；已结束为灰；其余为半透明浅紫。
    val fillColor = when {
        // Being the user's choice outranks the ended state, so on an ended poll the user's option
        // stays solid purple while the others turn gray. On an open poll, unchosen options use a
        // translucent tint of PollPurple.
        mine -> PollPurple
        ended -> Color(0xFFD8D8E0)
        else -> Color(0x337C5CFC)
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(38.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(PollGrayBg),
    ) {
        // 百分比填充底（按动画后的比例决定宽度）
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(fraction = fillFrac)
                .clip(RoundedCornerShape(9.dp))
                .background(fillColor),
        )
        // 文字层叠在填充之上
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the user's option gets the leading check and bolder weight, which pushes its
            // text right compared with other rows.
            if (mine) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    tint = PollPurple,
                    modifier = Modifier.size(13.dp),
                )
                Spacer(Modifier.width(5.dp))
            }
            Text(
                text = text,
                color = PollTextMain,
                fontSize = 13.sp,
                fontWeight = if (mine) FontWeight.SemiBold else FontWeight.Normal,
                lineHeight = 18.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            // Formatted from the animated value, so the number counts along with the bar.
            Text(
                text = "${fmtPct(animPercent)}%",
                color = if (mine) PollPurple else PollTextSub,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** 百分比展示：整数不带小数点，非整数保留 1 位（19.0 → "19"，33.5 → "33.5"）。 */
private fun fmtPct(p: Float): String {
    // roundToInt picks the nearest integer, and a value within 0.05 of that integer prints without a
    // decimal. For example, 19.02 differs from 19 by 0.02, so it prints "19", while 33.5 differs
    // by 0.5 and prints "33.5".
    val rounded = p.roundToInt()
    return if (abs(p - rounded) < 0.05f) "$rounded" else "%.1f".format(p)
}

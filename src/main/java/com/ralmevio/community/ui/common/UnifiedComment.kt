/*
 * Builds a comment area as items of a lazy list: an input entry, a title with the comment count,
 * then either an empty placeholder or one animated row per comment. CommentSection is called
 * inside a LazyColumn's content and only adds items. The caller owns the text, the rating and the
 * list. Edits, star taps, submits and deletes go back through callbacks, so the caller must pass
 * the updated values back in. CommentInputCard and RatingPicker show exactly what they receive.
 * CommentRow keeps only local display state for its entry animation and its expand toggle.
 */
package com.ralmevio.community.ui.common

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import androidx.compose.material3.Text
import kotlinx.coroutines.delay

/**
 * 通用评论区:输入入口、标题与评论列表。
 *
 *  入口二选一:给了 onInputClick 就只显示可点的提示行,否则展示内联输入卡片。
 */
fun LazyListScope.CommentSection(
    comments: List<UiComment>,
    showRating: Boolean,
    inputText: String,
    onInputChange: (String) -> Unit,
    rating: Int = 0,
    onRatingChange: ((Int) -> Unit)? = null,
    onSubmit: () -> Unit,
    onDelete: ((UiComment) -> Unit)? = null,
    myId: Int = 0,
    enabled: Boolean = true,
    title: String = "全部评论",
    onInputClick: (() -> Unit)? = null
) {
    // The fixed keys "cmt_input", "cmt_title" and "cmt_empty" keep these items' identity across
    // recompositions. Like every lazy-list key, they must not collide with each other or with the
    // comment keys below.
    item(key = "cmt_input") {
        Spacer(Modifier.height(12.dp))
        // When onInputClick is set, the tap only calls it, and inputText, onInputChange, rating,
        // onSubmit and enabled are not used here. Only when it is null do those values reach
        // CommentInputCard.
        if (onInputClick != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(22.dp))
                    .background(Color(0xFFF7F8FA))
                    .clickable(onClick = onInputClick)
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) { androidx.compose.material3.Text("说说你的想法", color = Color(0xFF9CA3AF), fontSize = 13.5.sp) }
        } else CommentInputCard(
            text = inputText, onTextChange = onInputChange, showRating = showRating,
            rating = rating, onRatingChange = onRatingChange,
            onSubmit = onSubmit, enabled = enabled
        )
    }

    // The count in the title is the size of the list passed in. With the default title and three
    // comments it reads "全部评论 3", and it changes only when the caller passes a new list.
    item(key = "cmt_title") {
        Spacer(Modifier.height(16.dp))
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .size(width = 3.5.dp, height = 14.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(MaterialTheme.colorScheme.primary)
            )
            Spacer(Modifier.width(8.dp))
            Text(
                "$title ${comments.size}",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.height(10.dp))
    }

    // An empty list gets a single placeholder item instead of rows, and the title above it still
    // shows a count of 0.
    if (comments.isEmpty()) {
        item(key = "cmt_empty") { CommentEmptyState() }
    } else {
        // Rows are keyed c_<id>_<index>, so a repeated id still gets a distinct key. The index also
        // staggers the entry animation.
        itemsIndexed(comments, key = CommentSectionKeyFormatter) { index, c ->
            val deletable = onDelete != null && myId != 0 && c.userId == myId
            // Delete is offered only when a handler was given, myId is not its default 0, and the
            // comment's userId equals myId. For example, myId 7 shows delete only on comments with
            // userId 7. The lambda binds the comment, so CommentRow's onDelete takes no argument.
            CommentRow(
                comment = c, showRating = showRating, index = index,
                canDelete = deletable, onDelete = { onDelete?.invoke(c) }
            )
        }
    }
}

/**
 * 内联评论输入卡片:浮起投影 + 渐变背景与渐变描边的输入框,右侧圆形发送按钮。
 * 动效:
 *  - 有内容可发时发送按钮 Q 弹为实心主色,无内容时为灰。
 */
@Composable
private fun CommentInputCard(
    text: String,
    onTextChange: (String) -> Unit,
    showRating: Boolean,
    rating: Int,
    onRatingChange: ((Int) -> Unit)?,
    onSubmit: () -> Unit,
    enabled: Boolean
) {
    // Elevation is zero, so the raised look comes from the shadow on the text box rather than from
    // the card.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                if (showRating) "写下你的评价" else "说点什么",
                fontWeight = FontWeight.Bold, fontSize = 14.sp
            )
            // The picker appears only when showRating is true and a handler exists. If showRating
            // is true but onRatingChange is null, the heading and placeholder still use the rating
            // wording, but no stars are shown.
            if (showRating && onRatingChange != null) {
                Spacer(Modifier.height(8.dp))
                RatingPicker(rating = rating, onPick = onRatingChange)
            }
            Spacer(Modifier.height(10.dp))
            // Bottom alignment keeps the send button level with the last line as the field grows
            // to three lines. The weighted box takes all the width left after the spacer and the
            // 42 dp button.
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                Box(
                    Modifier
                        .weight(1f)
                        .shadow(3.dp, RoundedCornerShape(12.dp),
                            ambientColor = Color(0xFF6C5CE7).copy(alpha = 0.16f),
                            spotColor = Color(0xFF6C5CE7).copy(alpha = 0.20f))
                        .clip(RoundedCornerShape(14.dp))
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    MaterialTheme.colorScheme.surface.copy(alpha = 0.96f),
                                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.72f)
                                )
                            )
                        )
                        .border(
                            1.dp,
                            Brush.linearGradient(
                                listOf(
                                    Color.White.copy(alpha = 0.75f),
                                    MaterialTheme.colorScheme.outline.copy(alpha = 0.12f)
                                )
                            ),
                            RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 5.dp)
                ) {
                    // The placeholder sits in the same Box, under the field at the top-start
                    // corner. It disappears once any character is typed, even a space.
                    if (text.isEmpty()) {
                        Text(
                            if (showRating) "说说你的使用体验…" else "友善的评论更容易被看到…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
                            fontSize = 12.sp
                        )
                    }
                    // Each keystroke goes to onTextChange and appears only after the caller passes
                    // the new value back in as text. Beyond three lines, the field scrolls instead
                    // of growing.
                    BasicTextField(
                        value = text,
                        onValueChange = onTextChange,
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 12.sp
                        ),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                        keyboardActions = KeyboardActions(onSend = { if (enabled && text.isNotBlank()) onSubmit() }),
                        maxLines = 3,
                        cursorBrush = Brush.verticalGradient(
                            listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary)
                        )
                    )
                }
                Spacer(Modifier.width(9.dp))
                // 圆形发送按钮(动效)：有内容可发->实心主色；无->淡灰
                val canSend = enabled && text.isNotBlank()
                // canSend needs enabled and non-blank text. Whitespace-only input therefore leaves
                // the button grey, at 92% size and not clickable. When the button becomes
                // sendable, the spring overshoots a little before settling at 1.
                val sendScale by animateFloatAsState(
                    targetValue = if (canSend) 1f else 0.92f,
                    animationSpec = spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessMedium),
                    label = "sendScale"
                )
                val sendBg = if (canSend) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f)
                // Scaling in a graphics layer leaves the 42 dp layout size unchanged, so
                // neighbouring views never shift while it animates. Clicks are disabled together
                // with canSend, so onSubmit is never called for blank text or while enabled is
                // false.
                Box(
                    Modifier
                        .size(42.dp)
                        .then(Modifier.graphicsLayer { scaleX = sendScale; scaleY = sendScale })
                        .clip(CircleShape)
                        .background(sendBg)
                        .clickable(enabled = canSend, onClick = onSubmit),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Filled.Send, contentDescription = "发送",
                        modifier = Modifier.size(18.dp),
                        tint = if (canSend) Color.White
                        else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                    )
                }
            }

            // 字数提示条
            if (text.length > 400) {
                Spacer(Modifier.height(4.dp))
                // The counter appears only above 400 characters; for example, 401 shows "401/500".
                // It switches to the error colour at 500 or more. It only reports the length and
                // does not change the text.
                Text(
                    "${text.length}/500",
                    modifier = Modifier.align(Alignment.End),
                    color = if (text.length >= 500) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                    fontSize = 11.sp
                )
            }
        }
    }
}

/**
 * 评分星星选择条
 * 动效:
 *  - 点亮的星星以弹簧动效放大到原尺寸,未点亮的略缩小。
 */
@Composable
private fun RatingPicker(rating: Int, onPick: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        (1..5).forEach { i ->
            val filled = i <= rating
            // Each star has its own animation state, labelled by its position. With rating 3,
            // stars 1 to 3 are filled at full size, and stars 4 and 5 are outlined at 86%.
            val scale by animateFloatAsState(
                targetValue = if (filled) 1f else 0.86f,
                animationSpec = spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessLow),
                label = "star$i"
            )
            // Tapping star i reports i through onPick. The picker holds no state, so nothing
            // changes until the caller passes the new rating back.
            Icon(
                if (filled) Icons.Filled.Star else Icons.Filled.StarBorder,
                contentDescription = null,
                modifier = Modifier
                    .size(26.dp)
                    .graphicsLayer { scaleX = scale; scaleY = scale }
                    .clickable { onPick(i) },
                tint = if (filled) Color(0xFFFFB300)
                else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f)
            )
        }
        Spacer(Modifier.width(8.dp))
        // Any rating outside 1 to 5, including the default 0, shows the prompt text. Only a
        // positive rating gets the amber label colour below.
        val ratingText = when (rating) {
            1 -> "很差"; 2 -> "较差"; 3 -> "一般"; 4 -> "不错"; 5 -> "很棒"
            else -> "点星评分"
        }
        Text(
            ratingText,
            color = if (rating > 0) Color(0xFFFFB300)
            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * 单条评论行
 * 头像边框 + 星标 + 昵称 + 时间 + 气泡 + 可选删除。
 * 正文超过 120 字时默认只显示 3 行,并加"展开全部/收起"切换。
 *
 * 动效:
 *  - 按序号错开延迟淡入并上移。
 */
@Composable
private fun CommentRow(
    comment: UiComment, showRating: Boolean, index: Int, canDelete: Boolean, onDelete: () -> Unit
) {
    // 入场动效:按序号错开延迟
    var appeared by remember { mutableStateOf(false) }
    // Runs once when the row enters composition and waits 45 ms per index, capped at index 8. Row
    // 0 appears at once, row 3 after 135 ms, and every row from 8 on after 360 ms. The flag lives
    // only while the item is composed, so a row scrolled out and back starts hidden and plays the
    // entry again.
    LaunchedEffect(Unit) { delay(45L * (index.coerceAtMost(8))); appeared = true }
    val cmtAlpha by animateFloatAsState(
        targetValue = if (appeared) 1f else 0f,
        animationSpec = tween(260), label = "cmtAlpha"
    )
    // Both values animate over 260 ms, from transparent and 14 px lower to fully visible in place.
    // They are applied in a graphics layer, so the row's space is reserved from the start and the
    // list does not jump.
    val cmtY by animateFloatAsState(targetValue = if (appeared) 0f else 14f, animationSpec = tween(260), label = "cmtY")
    // 正文展开状态
    val isLong = comment.content.length > 120
    // Each row starts collapsed. The state is not saved, so it resets when the row leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 5.dp)
            .graphicsLayer { alpha = cmtAlpha; translationY = cmtY },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // A 42 dp gradient disc with a 38 dp surface disc centred on top leaves a 2 dp gradient
        // ring around the avatar.
        Box(contentAlignment = Alignment.Center) {
            Box(
                Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.linearGradient(
                            listOf(
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.55f),
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                            )
                        )
                    )
            )
            Box(
                Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surface),
                contentAlignment = Alignment.Center
            ) {
                // A non-blank avatar path goes through ApiClient.absUrl before loading. Otherwise
                // the first character of the nickname is shown, falling back to "德" when the
                // nickname is empty or starts with a blank character.
                if (comment.avatar.isNotBlank()) {
                    AsyncImage(
                        model = ApiClient.absUrl(comment.avatar),
                        contentDescription = null,
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Text(
                        comment.nickname.take(1).ifBlank { "德" },
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    comment.nickname,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.88f),
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
                )
                // One small star is drawn per rating point, and only when ratings are shown and
                // the comment's rating is positive.
                if (showRating && comment.rating > 0) {
                    Spacer(Modifier.width(6.dp))
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        repeat(comment.rating) {
                            Icon(
                                Icons.Filled.Star, contentDescription = null,
                                modifier = Modifier.size(11.dp), tint = Color(0xFFFFB300)
                            )
                        }
                    }
                }
                // The weighted spacer pushes the time to the right edge, while the nickname is cut
                // to one line with an ellipsis.
                Spacer(Modifier.weight(1f))
                // Blank timestamps are skipped entirely, so shortTime only receives non-blank text
                // here.
                if (comment.createdAt.isNotBlank()) {
                    Text(
                        shortTime(comment.createdAt),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                        fontSize = 10.5.sp
                    )
                }
            }
            Spacer(Modifier.height(5.dp))
            // 气泡
            Box(
                Modifier
                    .clip(
                        RoundedCornerShape(
                            topStart = 3.dp, topEnd = 14.dp,
                            bottomEnd = 14.dp, bottomStart = 14.dp
                        )
                    )
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                    .padding(horizontal = 13.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // 长评未展开时只显示 3 行
                    Text(
                        comment.content,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                        fontSize = 13.5.sp,
                        lineHeight = 20.sp,
                        overflow = TextOverflow.Ellipsis,
                    maxLines = if (isLong && !expanded) 3 else Int.MAX_VALUE
                    )
                    // The toggle depends on character count alone. Content over 120 characters
                    // gets it and stays clamped to three lines until tapped. Content of 120
                    // characters or fewer always shows in full.
                    if (isLong) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            if (expanded) "收起" else "展开全部",
                            modifier = Modifier.clickable { expanded = !expanded },
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
            // 操作：可删除时显示删除
            if (canDelete) {
                // Shown only when CommentSection allowed deletion. The tap calls the handler
                // already bound to this comment.
                Spacer(Modifier.height(3.dp))
                Text(
                    "删除",
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .clickable(onClick = onDelete)
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    color = MaterialTheme.colorScheme.error.copy(alpha = 0.75f),
                    fontSize = 11.5.sp
                )
            }
        }
    }
}

/** 空评论态 */
@Composable
private fun CommentEmptyState() {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 36.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.07f)),
            contentAlignment = Alignment.Center
        ) { Text("💬", fontSize = 26.sp) }
        Spacer(Modifier.height(12.dp))
        Text(
            "还没有评论",
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
            fontSize = 14.sp, fontWeight = FontWeight.Medium
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "来抢第一个沙发吧",
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
            fontSize = 12.sp
        )
    }
}

/**
 * Every "T" becomes a space. If at least 16 characters remain, characters 5 to 15 are kept, which
 * turns a "yyyy-MM-ddTHH:mm:ss" layout into "MM-dd HH:mm". Shorter strings come back whole with
 * only the replacement applied, and blank input gives an empty string.
 */
private fun shortTime(s: String): String =
    if (s.isBlank()) "" else s.replace("T", " ").let { if (it.length >= 16) it.substring(5, 16) else it }

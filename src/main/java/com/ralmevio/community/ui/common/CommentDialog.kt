/*
 * Shows a bottom-sheet dialog for writing a comment or reply, with a text box, an emoji grid that
 * appends to the text, and optional image thumbnails. The typed text and the emoji panel's open
 * state live inside the composable. The picked images, the sending flag and every action belong to
 * the caller and arrive as parameters and callbacks. Taps leave only through onSend, onDismiss,
 * onPickImages and onRemoveImage, so new thumbnails or a spinner appear only when the caller
 * recomposes with a changed pickedImages or sending. While sending is true, dismissal, editing,
 * emoji input, image changes and sending are all blocked.
 */
package com.ralmevio.community.ui.common

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

/**
 * Colours shared across the module: CPRIPRI marks the cursor, send label and spinner, CPT1 the
 * title and typed text, and CPT2 the placeholder, hints and secondary labels.
 */
internal val CPRIPRI = Color(0xFF3CC9A4)
internal val CPT1 = Color(0xFF111827)
internal val CPT2 = Color(0xFF9CA3AF)

/**
 * The fixed emoji set for the picker grid. Its 24 entries fill exactly three rows of the
 * eight-column grid.
 */
val COMMENT_EMOJIS = listOf(
    "😀", "😂", "😊", "😍", "🤔", "😅", "😭", "😡",
    "👍", "👎", "🎉", "🔥", "❤️", "💔", "🌟", "👏",
    "🙏", "💪", "🤝", "😴", "🤣", "😇", "🙃", "😜",
)

/**
 * Send is enabled only for non-blank text, so images alone cannot be sent. onSend receives the
 * trimmed text and the current pickedImages, and the dialog itself neither clears its text nor
 * closes afterwards. Thumbnails need both a non-empty pickedImages and onRemoveImage, and the
 * image button needs onPickImages, so leaving out a callback hides its feature.
 */
@Composable
fun CommentDialog(
    onDismiss: () -> Unit,
    onSend: (String, List<Uri>) -> Unit,
    title: String = "评论",
    placeholder: String = "说说你的想法",
    initialText: String = "",
    replyToName: String = "",
    sending: Boolean = false,
    onPickImages: (() -> Unit)? = null,
    pickedImages: List<Uri> = emptyList(),
    onRemoveImage: ((Int) -> Unit)? = null,
) {
    // Seeded from initialText only on first composition. Because remember has no key, a later
    // change to initialText while the dialog stays shown does not replace what the user typed.
    var text by remember { mutableStateOf(initialText) }
    // Starts true, so the emoji grid is open when the dialog appears. Both the panel's own toggle
    // and the bottom emoji button flip this state.
    var showEmoji by remember { mutableStateOf(true) }

    // Back-press and outside dismiss requests are ignored while sending, matching the backdrop and
    // cancel button, so an in-flight send keeps its dialog. usePlatformDefaultWidth = false lets
    // the content fill the whole window, which the full-screen backdrop and the edge-to-edge sheet
    // rely on.
    Dialog(
        onDismissRequest = { if (!sending) onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // A translucent full-screen backdrop that dismisses on tap unless sending. BottomCenter
        // alignment pins the sheet to the bottom edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0x66000000))
                .clickable { if (!sending) onDismiss() },
            contentAlignment = Alignment.BottomCenter,
        ) {
            Surface(
                // Swallows taps on the sheet so the backdrop's dismiss isn't triggered
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {},
                    ),
                shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
                color = Color.White,
            ) {
                // navigationBarsPadding keeps the buttons above the system navigation bar, since
                // the sheet reaches the bottom edge of the window.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(horizontal = 16.dp, vertical = 14.dp)
                        .padding(bottom = 4.dp),
                ) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Disabled while sending, and the check inside onClick repeats the same
                        // guard.
                        TextButton(onClick = { if (!sending) onDismiss() }, enabled = !sending) {
                            Text("取消", fontSize = 14.sp, color = CPT2)
                        }
                        Spacer(Modifier.weight(1f))
                        Text(
                            title,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = CPT1,
                        )
                        Spacer(Modifier.weight(1f))
                        // Example: "  nice  " is sent as "nice". An input of "   " leaves the
                        // button disabled because isNotBlank is false.
                        TextButton(
                            onClick = { onSend(text.trim(), pickedImages) },
                            enabled = !sending && text.isNotBlank(),
                        ) {
                            // While sending, the label is replaced by a small spinner, and the
                            // button stays disabled until the caller clears sending.
                            if (sending) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    strokeWidth = 2.dp,
                                    color = CPRIPRI,
                                )
                            } else {
                                Text("发送", fontWeight = FontWeight.SemiBold, color = CPRIPRI)
                            }
                        }
                    }

                    // A blank or whitespace-only replyToName hides the reply hint, so the default
                    // empty string shows nothing.
                    if (replyToName.isNotBlank()) {
                        Text("回复 $replyToName", fontSize = 12.sp, color = CPT2, modifier = Modifier.padding(bottom = 6.dp))
                    }

                    Surface(
                        shape = RoundedCornerShape(14.dp),
                        color = Color(0xFFF3F3F5),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Column {
                            // Editing is disabled while sending, so the text handed to onSend
                            // cannot change mid-send.
                            BasicTextField(
                                value = text,
                                onValueChange = { text = it },
                                enabled = !sending,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 14.dp, vertical = 12.dp),
                                textStyle = TextStyle(fontSize = 14.sp, color = CPT1),
                                cursorBrush = SolidColor(CPRIPRI),
                                decorationBox = { inner ->
                                    Box {
                                        // The placeholder is drawn beneath the field in the same
                                        // Box only while the text is blank, so a field holding
                                        // only spaces still shows it.
                                        if (text.isBlank()) Text(placeholder, fontSize = 14.sp, color = CPT2)
                                        inner()
                                    }
                                },
                            )
                            // Both conditions must hold: with images but no onRemoveImage, no
                            // thumbnails are shown at all.
                            if (pickedImages.isNotEmpty() && onRemoveImage != null) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 10.dp)
                                        .padding(bottom = 10.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    // The index i, not the Uri, is passed back to onRemoveImage.
                                    // It refers to the position in the pickedImages list of this
                                    // composition, so the caller removes by that position.
                                    pickedImages.forEachIndexed { i, uri ->
                                        Box {
                                            AsyncImage(
                                                model = uri,
                                                contentDescription = null,
                                                modifier = Modifier
                                                    .size(64.dp)
                                                    .clip(RoundedCornerShape(8.dp)),
                                            )
                                            // A small circular overlay in the thumbnail's
                                            // top-right corner serves as the remove target, and
                                            // its taps do nothing while sending.
                                            Surface(
                                                shape = CircleShape,
                                                color = Color(0x99000000),
                                                modifier = Modifier
                                                    .align(Alignment.TopEnd)
                                                    .size(18.dp)
                                                    .clickable(enabled = !sending) { onRemoveImage(i) },
                                            ) { Text("×", color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Center) }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Opening fades and slides the panel in. Closing fades and shrinks it, so its
                    // space collapses rather than leaving a gap.
                    AnimatedVisibility(
                        visible = showEmoji,
                        enter = fadeIn() + slideInVertically(),
                        exit = fadeOut() + shrinkVertically(),
                    ) {
                        Column(modifier = Modifier.padding(top = 10.dp)) {
                            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                Text("表情", fontSize = 12.sp, color = CPT2, modifier = Modifier.weight(1f))
                                // Flips the same showEmoji state as the bottom button, and the
                                // label is read from showEmoji on each composition.
                                Text(
                                    if (showEmoji) "收起" else "展开",
                                    fontSize = 12.sp, color = CPRIPRI,
                                    modifier = Modifier.clickable { showEmoji = !showEmoji },
                                )
                            }
                            // Eight fixed columns in a 160dp-high grid. The 24 emojis make three
                            // rows of cells at most 42dp tall with 4dp gaps, at most 134dp in all,
                            // so they fit within the height.
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(8),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(160.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                // The emoji is appended to the end of the text, not at the cursor:
                                // "hi" plus 👍 gives "hi👍". The tap is ignored while sending.
                                items(COMMENT_EMOJIS) { e ->
                                    Box(
                                        modifier = Modifier
                                            .size(42.dp)
                                            .background(Color(0xFFFAFAFA), RoundedCornerShape(8.dp))
                                            .clickable { if (!sending) text = text + e },
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        Text(e, fontSize = 24.sp)
                                    }
                                }
                            }
                        }
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Toggles the emoji panel, and it is the only way to reopen the panel once
                        // collapsed, since the panel's own toggle is hidden along with it.
                        TextButton(
                            onClick = { showEmoji = !showEmoji },
                            enabled = !sending,
                        ) { Text("😀 表情", fontSize = 13.sp, color = CPT2) }
                        // The image button appears only when the caller supplies onPickImages, and
                        // picking happens outside the dialog.
                        if (onPickImages != null) {
                            TextButton(onClick = onPickImages, enabled = !sending && pickedImages.size < 3) {
                                // The count shows only when images are picked: two images give "🖼
                                // 图片 2/3", and none gives "🖼 图片". At 3 the button is disabled.
                                Text(
                                    "🖼 图片${if (pickedImages.isNotEmpty()) " ${pickedImages.size}/3" else ""}",
                                    fontSize = 13.sp, color = CPT2,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

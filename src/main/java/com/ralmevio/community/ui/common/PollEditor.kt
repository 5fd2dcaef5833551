/*
 * A stateless poll editor: it draws everything from the PollDraft it is given and reports each
 * edit by calling onChange with a modified copy, so nothing on screen changes until the caller
 * passes the new draft back in. A header switch flips the enabled flag. While enabled, an animated
 * section shows the question field, one row per option, an add button and a footnote.
 * PollTextField supplies the shared field styling and keeps only its own focus flag, which colours
 * its underline.
 */
package com.ralmevio.community.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Colours used by both composables; the purple serves as the accent bar, the switch track, the add
 * button and the focused underline.
 */
private val EPPurple    = Color(0xFF7C5CFC)
private val EPGray      = Color(0xFFF5F6FA)
private val EPTextMain  = Color(0xFF1C1E23)
private val EPTextSub   = Color(0xFF8A90A0)

@Composable
fun PollEditor(
    draft: PollDraft,
    onChange: (PollDraft) -> Unit
) {
    // The first padding comes before clip and background, so it acts as an outer margin; the final
    // 14.dp padding comes after the background, so it spaces the content inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(wpCardBg())
            .padding(14.dp),
    ) {
        /* 标题行 */
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 3 by 16 dp purple bar that acts as the title accent.
            Box(
                Modifier.size(3.dp, 16.dp).clip(RoundedCornerShape(2.dp))
                    .background(EPPurple)
            )
            Spacer(Modifier.width(8.dp))
            Text("添加投票", color = EPTextMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // The weighted spacer takes all the free width, which pushes the switch to the end of
            // the row.
            Spacer(Modifier.weight(1f))
            // Only the enabled flag changes in the copy, so switching off and on again keeps the
            // question and options already typed.
            Switch(
                checked = draft.enabled,
                onCheckedChange = { onChange(draft.copy(enabled = it)) },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = EPPurple,
                    uncheckedThumbColor = Color.White,
                    uncheckedTrackColor = Color(0xFFD5D8E0)
                )
            )
        }

        // Hiding this section does not clear the draft; it only collapses with a shrink and fade.
        AnimatedVisibility(
            draft.enabled,
            enter = expandVertically() + fadeIn(),
            exit  = shrinkVertically() + fadeOut()
        ) {
            Column {
                // The question field below drops any edit longer than 200 characters instead of
                // truncating it, so a 210-character paste leaves the question unchanged.
                Spacer(Modifier.height(12.dp))

                /* 问题 */
                PollTextField(
                    value = draft.question,
                    placeholder = "提出问题，例如：秦始皇是千古一帝还是暴君？",
                    onValueChange = { if (it.length <= 200) onChange(draft.copy(question = it)) }
                )

                Spacer(Modifier.height(10.dp))
                // The 2–4 range shown here is kept by the buttons below: delete icons appear only
                // when there are more than two options, and the add button only when there are
                // fewer than four.
                Text("选项（2–4 个）", color = EPTextSub, fontSize = 11.5.sp)
                Spacer(Modifier.height(6.dp))

                /* 选项列表 */
                draft.options.forEachIndexed { i, opt ->
                    Row(
                        Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weighted box lets the field fill the row beside the optional delete
                        // button.
                        Box(Modifier.weight(1f)) {
                            PollTextField(
                                value = opt,
                                placeholder = "选项 ${i + 1}",
                                onValueChange = { newVal ->
                                    if (newVal.length <= 60) {
                                        // The list is copied and slot i is replaced, so
                                        // draft.options itself is never mutated; as with the
                                        // question, input over 60 characters is rejected whole.
                                        val list = draft.options.toMutableList()
                                        list[i] = newVal
                                        onChange(draft.copy(options = list))
                                    }
                                }
                            )
                        }
                        // With exactly two options no delete icon is drawn, so this UI cannot
                        // bring the count below two.
                        if (draft.options.size > 2) {
                            Spacer(Modifier.width(6.dp))
                            Box(
                                Modifier.size(30.dp).clip(RoundedCornerShape(8.dp))
                                    .clickable {
                                        // Removes by the index captured for this row; for example,
                                        // tapping delete on row 1 of [A, B, C] emits [A, C].
                                        val list = draft.options.toMutableList()
                                        list.removeAt(i)
                                        onChange(draft.copy(options = list))
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // The content description gives screen readers a label for this
                                // icon-only button.
                                Icon(Icons.Filled.Close, "删除选项", modifier = Modifier.size(16.dp), tint = Color(0xFF9AA0AE))
                            }
                        }
                    }
                }

                /* 添加选项按钮 */
                if (draft.options.size < 4) {
                    // Appends an empty option; for example, going from three options to four hides
                    // this button on the next composition.
                    Row(
                        Modifier.clip(RoundedCornerShape(8.dp))
                            .clickable { onChange(draft.copy(options = draft.options + "")) }
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The null description marks the icon as decorative, because the text
                        // beside it already names the action.
                        Icon(Icons.Filled.Add, null, modifier = Modifier.size(15.dp), tint = EPPurple)
                        Spacer(Modifier.width(4.dp))
                        Text("添加选项", color = EPPurple, fontSize = 12.5.sp, fontWeight = FontWeight.Medium)
                    }
                }

                Spacer(Modifier.height(8.dp))
                // The editor only displays this note and sets no matching field on the draft.
                Text("单选 · 投票后不可修改 · 默认 3 天后结束", color = EPTextSub, fontSize = 11.sp)
            }
        }
    }
}

/** 统一输入框样式 */
@Composable
private fun PollTextField(value: String, placeholder: String, onValueChange: (String) -> Unit) {
    // Each field instance keeps its own remembered focus flag, which only drives the underline
    // colour.
    var focused by remember { mutableStateOf(false) }
    Column {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
                .background(EPGray)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The field is controlled by the caller: when onValueChange ignores an edit, the text
            // stays at the old value.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth().onFocusChanged { focused = it.isFocused },
                textStyle = TextStyle(color = EPTextMain, fontSize = 13.5.sp),
                singleLine = true,
                decorationBox = { inner ->
                    if (value.isEmpty()) {
                        // The placeholder is drawn only while the value is empty, inside the same
                        // box as the inner text field.
                        Text(placeholder, color = Color(0xFFB4B9C5), fontSize = 13.5.sp)
                    }
                    inner()
                }
            )
        }
        // A 1.5 dp underline that turns purple while the field has focus and is light grey
        // otherwise.
        Box(
            Modifier
                .fillMaxWidth()
                .height(1.5.dp)
                .background(if (focused) EPPurple else Color(0xFFE4E7EE))
        )
    }
}

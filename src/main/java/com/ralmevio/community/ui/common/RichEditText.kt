/*
 * Hosts an Android EditText inside Compose through AndroidView so styled Spannable text can be
 * edited. The factory builds the view once, seeding it with initial only when that is non-empty.
 * Its TextWatcher pushes every edited text to onValueChange, then reports the view's selection
 * bounds. update hands the live view to editorHolder, and onRelease clears it with null.
 */
package com.ralmevio.community.ui.common

import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.TextWatcher
import android.util.TypedValue
import android.widget.EditText
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * 富文本编辑框（带选区追踪）。
 *
 * 内容变化时通过 [onSelection] 回报当前选区。
 */
@Composable
internal fun RichEditField(
    initial: Spannable,
    onValueChange: (Spannable) -> Unit,
    onSelection: (startCloseToEnd: Int, endCloseToStart: Int) -> Unit,
    editorHolder: (EditText?) -> Unit,
    modifier: Modifier = Modifier,
    hint: String = "",
    textSizeSp: Float = 16f
) {
    AndroidView(
        factory = { ctx ->
            SelTrackingEditText(ctx).apply {
                background = null; setPadding(0, 0, 0, 0)
                isVerticalScrollBarEnabled = true
                // MULTI_LINE lets Enter insert line breaks instead of ending input. CAP_SENTENCES
                // is only a hint to the keyboard.
                inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE
                setHint(hint); setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
                if (initial.isNotEmpty()) setText(initial)
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // Editable extends Spannable, so the cast always succeeds and passes the
                        // view's own styled buffer, not a copy.
                        s?.let { onValueChange(it as Spannable) }
                        // 内容变化时同步刷新 LastSelection 并回报选区
                        LastSelection.update(selectionStart, selectionEnd)
                        onSelection(selectionStart, selectionEnd)
                    }
                })
            }
        },
        modifier = modifier.fillMaxWidth().heightIn(min = 200.dp),
        onRelease = { editorHolder(null) },
        update = { editorHolder(it) }
    )
}

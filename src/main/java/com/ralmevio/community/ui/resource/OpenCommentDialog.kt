/*
 * Sets the shared dialog flag to true, so composables observing it show the comment dialog.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.MutableState

/** 打开评论对话框 */
private class OpenCommentDialog(private val cmtDlgOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        cmtDlgOpen.value = true
    }
}

package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

/** 创建频道对话框 - 简介改变 */
internal class DialogIntroChanged(
    private val introState: MutableState<String>,
) : (String) -> Unit {

    /**
     * Stores the raw text; trimming happens only at confirm.
     */
    override fun invoke(p1: String) {
        introState.value = p1
    }
}

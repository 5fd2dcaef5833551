/*
 * Text-change handler that stores each edit of the channel intro in introState.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

/** 创建频道对话框 - 简介改变 */
internal class DialogIntroChanged(
    private val introState: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(intro: String) {
        introState.value = intro
    }
}

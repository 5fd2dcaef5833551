/*
 * Text-change handler that stores each edit of the channel name in nameState.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

/** 创建频道对话框 - 频道名改变 */
internal class DialogNameChanged(
    private val nameState: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(name: String) {
        nameState.value = name
    }
}

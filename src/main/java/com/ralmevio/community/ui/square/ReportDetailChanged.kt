/*
 * Accepts edited text of up to 200 characters; longer input leaves the stored detail unchanged.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

/** 补充说明最多 200 字，超出的输入被忽略 */
internal class ReportDetailChanged(
    private val detail: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        if (it.length <= 200) detail.value = it
    }
}

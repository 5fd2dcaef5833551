/*
 * Stores the given task in the shared deleteTask state, replacing any task already held there.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.DlTask

internal class DeleteTaskSetter(
    private val deleteTask: androidx.compose.runtime.MutableState<DlTask?>,
) : (DlTask) -> Unit {
    override fun invoke(it: DlTask) {
        deleteTask.value = it
    }
}

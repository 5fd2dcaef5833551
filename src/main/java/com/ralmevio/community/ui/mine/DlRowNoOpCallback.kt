/*
 * Supplies a task callback that ignores its argument and does nothing.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.DlTask

internal object DlRowNoOpCallback : (DlTask) -> Unit {
    override fun invoke(task: DlTask) {}
}

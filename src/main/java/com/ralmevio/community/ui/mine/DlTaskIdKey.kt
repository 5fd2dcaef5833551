/*
 * Maps a task to its id, which serves as the lazy-list item key.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.DlTask

internal object DlTaskIdKey : (DlTask) -> Any {
    override fun invoke(task: DlTask): Any = task.id
}

/*
 * Maps a list index to a key by applying key to the task at items[i].
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.DlTask

internal class ItemKeyLookup(
    private val key: (DlTask) -> Any,
    private val items: List<DlTask>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}

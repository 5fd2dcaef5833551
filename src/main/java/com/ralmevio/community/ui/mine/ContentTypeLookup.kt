/*
 * Maps a list index to a content type by applying contentType to the task at items[i].
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.DlTask

internal class ContentTypeLookup(
    private val contentType: (DlTask) -> Any?,
    private val items: List<DlTask>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}

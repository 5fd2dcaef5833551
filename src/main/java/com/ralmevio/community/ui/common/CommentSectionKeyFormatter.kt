/*
 * Builds item keys from the comment id and index; for example, id 42 at index 3 gives c_42_3, so
 * repeated ids still get distinct keys.
 */
package com.ralmevio.community.ui.common

object CommentSectionKeyFormatter : Function2<Int, UiComment, Any> {
    override fun invoke(index: Int, item: UiComment): Any = "c_${item.id}_$index"
}

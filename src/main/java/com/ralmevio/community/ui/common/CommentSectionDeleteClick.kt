/*
 * Click handler bound to one comment; it calls onDelete with that comment, or does nothing when
 * onDelete is null.
 */
package com.ralmevio.community.ui.common

class CommentSectionDeleteClick(
    private val onDelete: ((UiComment) -> Unit)?,
    private val comment: UiComment
) : Function0<Unit> {
    override fun invoke() {
                                                 onDelete?.invoke(comment) 
    }
}

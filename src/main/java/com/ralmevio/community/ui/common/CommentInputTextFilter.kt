/*
 * Passes edited text to onTextChange only while it is at most 500 characters; a longer edit is
 * dropped, so the previous text stays.
 */
package com.ralmevio.community.ui.common

class CommentInputTextFilter(
    private val onTextChange: (String) -> Unit
) : Function1<String, Unit> {
    override fun invoke(it: String) {
         if (it.length <= 500) onTextChange(it) 
    }
}

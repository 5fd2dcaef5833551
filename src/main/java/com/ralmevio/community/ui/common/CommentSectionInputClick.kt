/*
 * Zero-argument click callback that just forwards to onInputClick.
 */
package com.ralmevio.community.ui.common

class CommentSectionInputClick(
    private val onInputClick: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
         onInputClick() 
    }
}

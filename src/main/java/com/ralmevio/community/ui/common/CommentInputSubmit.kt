/*
 * Zero-argument callback that just forwards to the supplied onSubmit.
 */
package com.ralmevio.community.ui.common

class CommentInputSubmit(
    private val onSubmit: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
         onSubmit() 
    }
}

/*
 * Getter that returns the current upload progress value each time it is called.
 */
package com.ralmevio.community.ui.appstore

class UploadProgressGetter(private val uploadProgress: androidx.compose.runtime.MutableState<Float>) : () -> Float {
    override fun invoke(): Float = uploadProgress.value
}

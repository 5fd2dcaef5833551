/*
 * Wraps an image-picker launcher as a no-argument function, so it can be passed straight in as a
 * click handler.
 */
package com.ralmevio.community.ui.square

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class AvatarImagePicker(
    private val avatarPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) : () -> Unit {
    override fun invoke() {
        // Only images are offered, and the picked Uri, or null, arrives in the launcher's own
        // result callback.
        avatarPicker.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }
}

/*
 * Launches the system photo picker, limited to images, whenever this no-argument action is
 * invoked; the chosen Uri, or null, reaches the launcher's own result callback.
 */
package com.ralmevio.community.ui.appstore

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

private class AddShotAction(private val shotPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>) : () -> Unit {
    override fun invoke() {
        shotPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}

/*
 * Opens the system photo picker restricted to images each time it is invoked; the selected Uri, or
 * null when nothing is picked, goes to whatever result callback the launcher was registered with.
 */
package com.ralmevio.community.ui.appstore

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

private class IconPickAction(
    private val iconPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) : () -> Unit {
    override fun invoke() {
        iconPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}

/*
 * Opens the system photo picker restricted to images, with the launcher returning a list of Uris.
 */
package com.ralmevio.community.ui.square

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal fun ImagePickerLaunch(imagePicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>) {
    // Results go to the launcher's registered callback.
    imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
}
